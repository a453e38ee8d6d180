package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.input.InputPointers;
import com.android.inputmethod.latin.settings.SuggestionSettings;

import java.util.ArrayList;

/**
 * A source of words of one type ("main", "user", "phone", "mail", ...). The base holds no words:
 * instances of it only tag where a suggestion came from.
 */
public abstract class DictionaryBase {
    /** Tags the punctuation suggestions that the settings give. */
    public static final DictionaryBase DICTIONARY_HARDCODED = new DictionaryBase("hardcoded") {
    };
    /** Tags the typed word where it stands among the suggestions. */
    public static final DictionaryBase DICTIONARY_TYPED = new DictionaryBase("typed") {
    };
    /** Tags the suggestions kept in a suggestion span and offered again when a word is resumed. */
    public static final DictionaryBase DICTIONARY_RESUMED = new DictionaryBase("resumed") {
    };

    private final String type;

    public DictionaryBase(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isValidWord(String word) {
        return false;
    }

    /**
     * Words for the typed codes after the previous words; with no codes typed, the words that
     * follow the previous words.
     */
    public ArrayList<SuggestedWord> getSuggestions(InputPointers codes, InputSequence previousWords,
            long timeStamp, SuggestionSettings settings, int sessionId, float weightForLocale,
            float[] inOutLanguageWeight) {
        return new ArrayList<>();
    }

    public ArrayList<SuggestedWord> getSuggestions(SuggestionSession session, String previousWord,
            ProximityInfo proximityInfo, boolean sentenceStart, int[] flags) {
        InputSequence previousWords = previousWord == null ? InputSequence.createEmpty(0)
                : new InputSequence(new InputSequence.WordInfo[]{
                        sentenceStart ? InputSequence.WordInfo.SENTENCE_START
                                : new InputSequence.WordInfo(previousWord)});
        return getSuggestions(session.getComposedData(), previousWords, System.currentTimeMillis(),
                null, 0, 1f, null);
    }

    /**
     * Whether the first word of a phrase candidate may be committed before the rest is typed: it
     * must be a word of this dictionary.
     */
    public boolean shouldAutoCommit(SuggestedWord candidate) {
        return candidate.secondWordIndex > 0 && candidate.secondWordIndex <= candidate.word.length()
                && isValidWord(candidate.word.substring(0, candidate.secondWordIndex).trim());
    }
}
