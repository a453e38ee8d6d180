package com.android.inputmethod.core.engine.suggestion;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

import java.util.ArrayList;

/**
 * The suggestions shown for one state of the composer. When it is an auto-correction, the typed
 * word is at index 0 and the correction at index 1.
 */
public class SuggestedWords {
    public static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<SuggestedWord>());

    private final ArrayList<SuggestedWord> words;
    private final boolean typedWordValid;
    public final boolean isAutoCommit;
    public final boolean isPunctuationSuggestions;
    public final boolean isObsoleteSuggestions;
    public final boolean isPrediction;
    public int sequenceNumber;

    public SuggestedWords(ArrayList<SuggestedWord> words) {
        this(words, false, false, false, false, false);
    }

    public SuggestedWords(ArrayList<SuggestedWord> words, boolean typedWordValid,
            boolean isAutoCommit, boolean isPunctuationSuggestions, boolean isObsoleteSuggestions,
            boolean isPrediction) {
        this.words = words;
        this.typedWordValid = typedWordValid;
        this.isAutoCommit = isAutoCommit;
        this.isPunctuationSuggestions = isPunctuationSuggestions;
        this.isObsoleteSuggestions = isObsoleteSuggestions;
        this.isPrediction = isPrediction;
    }

    public int size() {
        return words.size();
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public String getWord(int index) {
        return words.get(index).word;
    }

    public SuggestedWord getInfo(int index) {
        return words.get(index);
    }

    public boolean isTypedWordValid() {
        return typedWordValid;
    }

    /**
     * The first suggestion when it is a phrase whose first word may be committed on its own.
     */
    public SuggestedWord getAutoCommitCandidate() {
        if (words.isEmpty()) {
            return null;
        }
        SuggestedWord first = words.get(isAutoCommit && words.size() > 1 ? 1 : 0);
        return first.secondWordIndex > 0 ? first : null;
    }

    public static class SuggestedWord {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_PREDICTION = 8;

        public final String word;
        public final String prevWordsContext;
        public int score;
        public final int kind;
        public final DictionaryBase source;
        /** Index of the second word of a phrase in its text, or -1 for a single word. */
        public final int secondWordIndex;
        public final int autoCommitConfidence;
        /** Appended to the typed text when picked, as a mail domain is. */
        public boolean isContinuation;

        public SuggestedWord(String word, String prevWordsContext, int score, int kind,
                DictionaryBase source, int secondWordIndex, int autoCommitConfidence) {
            this.word = word;
            this.prevWordsContext = prevWordsContext;
            this.score = score;
            this.kind = kind;
            this.source = source;
            this.secondWordIndex = secondWordIndex;
            this.autoCommitConfidence = autoCommitConfidence;
        }

        public SuggestedWord(String word, DictionaryBase source) {
            this(word, "", 0, KIND_COMPLETION, source, -1, -1);
        }

        public boolean isKindOf(int kind) {
            return this.kind == kind;
        }

        public void setMailDomain(boolean mailDomain) {
            isContinuation = mailDomain;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
