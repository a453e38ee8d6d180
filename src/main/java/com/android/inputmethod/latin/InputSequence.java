package com.android.inputmethod.latin;

import java.util.Arrays;

/**
 * The words before the one being typed, the nearest first. A sentence start stands where the text
 * before them begins a sentence.
 */
public class InputSequence {
    public static final InputSequence EMPTY = createEmpty(0);
    /** Nothing before the typed word: a sentence starts. */
    public static final InputSequence DEFAULT = new InputSequence(new WordInfo[]{WordInfo.SENTENCE_START});

    private final WordInfo[] words;

    public InputSequence(WordInfo[] words) {
        this.words = words;
    }

    /**
     * A sequence of count unknown words.
     */
    public static InputSequence createEmpty(int count) {
        WordInfo[] words = new WordInfo[count];
        Arrays.fill(words, WordInfo.EMPTY);
        return new InputSequence(words);
    }

    public int size() {
        return words.length;
    }

    /**
     * The index-th word, 0 for the nearest one.
     */
    public WordInfo get(int index) {
        return words[index];
    }

    /**
     * The n-th previous word, 1 for the nearest one, or "" when there is none.
     */
    public String getWordAt(int n) {
        return n >= 1 && n <= words.length ? words[n - 1].word : "";
    }

    public boolean isSentenceStart() {
        return words.length > 0 && words[0].sentenceStart;
    }

    @Override
    public String toString() {
        return Arrays.toString(words);
    }

    public static class WordInfo {
        public static final WordInfo EMPTY = new WordInfo("");
        public static final WordInfo SENTENCE_START = new WordInfo("", true);

        public final String word;
        public final boolean sentenceStart;

        public WordInfo(String word) {
            this(word, false);
        }

        private WordInfo(String word, boolean sentenceStart) {
            this.word = word;
            this.sentenceStart = sentenceStart;
        }

        @Override
        public String toString() {
            return sentenceStart ? "<s>" : word;
        }
    }
}
