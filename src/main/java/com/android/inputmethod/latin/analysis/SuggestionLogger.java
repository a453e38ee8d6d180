package com.android.inputmethod.latin.analysis;

import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.SuggestionSession;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

import java.util.Vector;

/**
 * Records how a composed word left the composer: which suggestion, out of how many, and how the
 * commit came about (the commit type: 4 a space, 5 text put in, 6 anything else). Only positions
 * and counts are sent, no text.
 */
public class SuggestionLogger {
    private static final SuggestionLogger INSTANCE = new SuggestionLogger();

    public static SuggestionLogger getInstance() {
        return INSTANCE;
    }

    /**
     * The word committed as typed (or as its auto-correction).
     */
    public void logEvent(boolean picked, SuggestionSession composer, SuggestedWords suggestions,
            int commitType) {
        logEvent(-1, picked, composer, suggestions, commitType);
    }

    /**
     * index is the position of the committed suggestion, -1 when none was chosen.
     */
    public void logEvent(int index, boolean picked, SuggestionSession composer,
            SuggestedWords suggestions, int commitType) {
        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("index", String.valueOf(index))
                .putString("picked", String.valueOf(picked))
                .putString("type", String.valueOf(commitType))
                .putString("count", String.valueOf(suggestions == null ? 0 : suggestions.size()))
                .putString("typed_length", String.valueOf(composer == null ? 0 : composer.size()));
        RnnTrace.logEvent(AppContext.getContext(), "keyboard", "suggestion", "commit", extra);
    }

    /**
     * A word picked from the more-suggestions grid at index, with the words shown up to it and
     * the dictionaries they came from. As for the other commits, the words themselves are not
     * sent: only how many there were and their dictionaries.
     */
    public void logSuggestionPick(int index, boolean picked, Vector<String> words, Vector<String> dictTypes,
            Boolean typedWordValid, int commitType) {
        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("index", String.valueOf(index))
                .putString("picked", String.valueOf(picked))
                .putString("type", String.valueOf(commitType))
                .putString("count", String.valueOf(words.size()))
                .putString("dicts", TextUtils.join(",", dictTypes))
                .putString("typed_valid", String.valueOf(typedWordValid));
        RnnTrace.logEvent(AppContext.getContext(), "keyboard", "suggestion", "pick", extra);
    }
}
