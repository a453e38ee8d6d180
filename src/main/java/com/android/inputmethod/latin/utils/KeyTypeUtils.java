package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.InputSequence;

/**
 * Tells in which script a previous word was written, so that the transliteration mixer can favour
 * the dictionary (after Latin words) or the model (after words in the language's own script).
 */
public final class KeyTypeUtils {
    public static final int TYPE_NONE = 0;
    /** A word in Latin letters among words of the language ("enHybrid"). */
    public static final int TYPE_LATIN = 10;
    /** A word in another script, as the model writes the language ("enCompound"). */
    public static final int TYPE_NATIVE = 11;

    private KeyTypeUtils() {
    }

    public static int getKeyType(InputSequence.WordInfo wordInfo) {
        String word = wordInfo == null ? "" : wordInfo.word;
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            int codePoint = word.codePointAt(i);
            if (Character.isLetter(codePoint)) {
                return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.LATIN
                        ? TYPE_LATIN : TYPE_NATIVE;
            }
        }
        return TYPE_NONE;
    }
}
