package com.bralerix.inputmethod.keyboard.ui.utils;

/**
 * Sent with FUNCTION_ANIM_OPTION when the toolbar menu opens or closes: hide is true while the
 * menu covers the keyboard, animated whether the change is animated.
 */
public class FunctionAnimOption {
    private final boolean hide;
    private final boolean animated;

    public FunctionAnimOption(boolean hide, boolean animated) {
        this.hide = hide;
        this.animated = animated;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isAnimated() {
        return animated;
    }
}
