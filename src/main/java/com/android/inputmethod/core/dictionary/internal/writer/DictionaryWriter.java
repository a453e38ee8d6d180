package com.android.inputmethod.core.dictionary.internal.writer;

import com.android.inputmethod.latin.InputSequence;

/**
 * A dictionary that learns the words the user adds or commits.
 */
public interface DictionaryWriter {
    void addWord(String word);

    /**
     * Learns the word after the nearest of the previous words; eventTime is in seconds.
     */
    void addWord(InputSequence previousWords, String word, boolean wasAutoCap, int eventTime);
}
