package com.android.inputmethod.tokenizer;

import java.util.List;

/**
 * Splits Lao text, which has no spaces between words, into words.
 */
public final class LaoTokenizer {
    private LaoTokenizer() {
    }

    public static List<String> split(String text) {
        return Tokenizers.split(text, "lo");
    }
}
