package com.android.inputmethod.latin.utils;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public final class StringUtils {
    private StringUtils() {
    }

    public static String fromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * The items joined with commas, the form the preferences keep lists in.
     */
    public static String join(String[] items) {
        return TextUtils.join(",", items);
    }

    /**
     * The two texts one after the other, spans included.
     */
    public static CharSequence mergeText(CharSequence first, CharSequence second) {
        return new SpannableStringBuilder(first).append(second);
    }
}
