package com.bralerix.inputmethod.keyboard;

/**
 * What a keyboard's views do with the text: a key tapped on the KeyboardView or the emoji board
 * sends its code, and a view that produces a whole string commits it.
 */
public interface KeyboardActionListener {

    /**
     * A key was tapped. x and y are the touch point in the keyboard view, or -1 when the key was
     * not touched there.
     */
    void onCodeInput(int code, int x, int y);

    void commitText(String text);

    /**
     * Ignores every action, for views that are not bound to a keyboard yet.
     */
    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {
        @Override
        public void onCodeInput(int code, int x, int y) {
        }

        @Override
        public void commitText(String text) {
        }
    };
}
