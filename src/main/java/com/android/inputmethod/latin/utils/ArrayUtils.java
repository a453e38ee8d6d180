package com.android.inputmethod.latin.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * The code points of the text, in order; a surrogate pair gives one entry.
     */
    public static int[] toCodePointArray(String text) {
        int[] codePoints = new int[text.codePointCount(0, text.length())];
        for (int i = 0, index = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            codePoints[index++] = text.codePointAt(i);
        }
        return codePoints;
    }
}
