package com.android.inputmethod.tokenizer;

import java.util.List;

/**
 * Splits Thai text, which has no spaces between words, into words.
 */
public final class ThaiTokenizer {
    private ThaiTokenizer() {
    }

    public static List<String> split(String text) {
        return Tokenizers.split(text, "th");
    }
}
