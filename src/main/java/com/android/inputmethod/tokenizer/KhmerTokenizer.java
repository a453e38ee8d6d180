package com.android.inputmethod.tokenizer;

import java.util.List;

/**
 * Splits Khmer text, which has no spaces between words, into words.
 */
public final class KhmerTokenizer {
    private KhmerTokenizer() {
    }

    public static List<String> split(String text) {
        return Tokenizers.split(text, "km");
    }
}
