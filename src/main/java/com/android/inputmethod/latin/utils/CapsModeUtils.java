package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

public final class CapsModeUtils {
    private CapsModeUtils() {
    }

    /**
     * Whether the word was capitalized by the keyboard's automatic shift (caps modes 5 and 7)
     * rather than by the user's shift.
     */
    public static boolean isAutoCapitalized(int capitalizedMode) {
        return (capitalizedMode & 4) != 0;
    }

    /**
     * The TextUtils.CAP_MODE_* flags among reqModes that apply at the end of the text. With
     * hasSpaceBefore a space that is still to be inserted counts as typed.
     */
    public static int compute(CharSequence text, int reqModes, boolean hasSpaceBefore) {
        CharSequence before = text == null ? "" : text;
        if (hasSpaceBefore) {
            before = before + " ";
        }
        return TextUtils.getCapsMode(before, before.length(), reqModes);
    }
}
