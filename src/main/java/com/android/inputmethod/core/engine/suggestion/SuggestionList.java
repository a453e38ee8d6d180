package com.android.inputmethod.core.engine.suggestion;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Suggestions ordered by falling score, each word once, at most capacity of them: the lowest one
 * drops out when the list is full.
 */
public class SuggestionList extends TreeSet<SuggestedWord> {
    private static final Comparator<SuggestedWord> BY_SCORE = new Comparator<SuggestedWord>() {
        @Override
        public int compare(SuggestedWord w1, SuggestedWord w2) {
            if (w1.score != w2.score) {
                return w1.score > w2.score ? -1 : 1;
            }
            return w1.word.compareTo(w2.word);
        }
    };

    public final int capacity;
    public final boolean isSentenceStart;
    /** The first suggestion is sure enough to replace the typed word. */
    public final boolean willAutoCorrect;

    public SuggestionList(int capacity, boolean isSentenceStart, boolean willAutoCorrect) {
        super(BY_SCORE);
        this.capacity = capacity;
        this.isSentenceStart = isSentenceStart;
        this.willAutoCorrect = willAutoCorrect;
    }

    /**
     * A word already listed keeps the higher of its two scores.
     */
    @Override
    public boolean add(SuggestedWord suggestion) {
        for (Iterator<SuggestedWord> it = iterator(); it.hasNext(); ) {
            SuggestedWord listed = it.next();
            if (listed.word.equals(suggestion.word)) {
                if (listed.score >= suggestion.score) {
                    return false;
                }
                it.remove();
                break;
            }
        }
        super.add(suggestion);
        if (size() > capacity) {
            pollLast();
        }
        return contains(suggestion);
    }
}
