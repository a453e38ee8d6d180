package com.bralerix.inputmethod.keyboard.state;

/**
 * Whether the keys are shown or faded out under the toolbar menu. The input board records each
 * change it animates.
 */
public class KeyboardVisibility {
    private static final KeyboardVisibility INSTANCE = new KeyboardVisibility();

    private volatile boolean visible = true;

    private KeyboardVisibility() {
    }

    public static KeyboardVisibility getInstance() {
        return INSTANCE;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
