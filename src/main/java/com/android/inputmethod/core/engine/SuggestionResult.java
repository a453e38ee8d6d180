package com.android.inputmethod.core.engine;

import com.android.inputmethod.latin.InputSequence;

/**
 * What a suggestion request is made in: the words before the typed one and, where words are not
 * split by spaces, the text last committed.
 */
public class SuggestionResult {
    private final String input;
    private final InputSequence previousWords;

    public SuggestionResult(InputSequence previousWords) {
        this(null, previousWords);
    }

    public SuggestionResult(String input, InputSequence previousWords) {
        this.input = input;
        this.previousWords = previousWords;
    }

    public String getInput() {
        return input;
    }

    public InputSequence getPreviousWords() {
        return previousWords;
    }
}
