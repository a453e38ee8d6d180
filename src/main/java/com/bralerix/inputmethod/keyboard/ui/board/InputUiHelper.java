package com.bralerix.inputmethod.keyboard.ui.board;

import android.inputmethodservice.InputMethodService;

/**
 * What the keyboard's views show about the composing word: whether it is marked for
 * auto-correction. A commit or a delete ends the mark.
 */
public final class InputUiHelper {
    /**
     * The composing word is shown underlined as about to be auto-corrected.
     */
    public static boolean autoCommitted;

    private InputUiHelper() {
    }

    public static void onCommit(InputMethodService service) {
        autoCommitted = false;
    }

    public static void onDelete() {
        autoCommitted = false;
    }
}
