package com.android.inputmethod.tokenizer;

import android.icu.text.BreakIterator;
import android.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text of a script written without spaces at the word boundaries Android's word
 * BreakIterator finds; the pieces, spaces and marks included, give back the whole text.
 */
final class Tokenizers {
    private Tokenizers() {
    }

    static List<String> split(String text, String language) {
        List<String> pieces = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return pieces;
        }
        BreakIterator iterator = BreakIterator.getWordInstance(new ULocale(language));
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            pieces.add(text.substring(start, end));
        }
        return pieces;
    }
}
