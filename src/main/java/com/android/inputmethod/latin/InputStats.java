package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Typing statistics. Keys, backspaces and suggestion latencies are counted per word and sent with
 * the word's commit; corrections, reverts and resumed words are sent as they happen. No typed
 * text leaves the device, only lengths and counts.
 */
public final class InputStats {
    private static int characters;
    private static int backspaces;
    private static int suggestionRequests;
    private static long suggestionLatency;

    private InputStats() {
    }

    private static void send(String item, EventTracker.Extra extra) {
        RnnTrace.logEvent(AppContext.getContext(), "keyboard", item, "tech", extra);
    }

    /**
     * startTime is the SystemClock.elapsedRealtime() at which the suggestions were requested.
     */
    public static synchronized void onSuggestionLatency(long startTime) {
        suggestionRequests++;
        suggestionLatency += SystemClock.elapsedRealtime() - startTime;
    }

    public static synchronized void onCharacterInput(int codePoint) {
        characters++;
    }

    public static synchronized void onCharacterCommitted() {
        characters++;
    }

    public static synchronized void onBackspace(SuggestionSession composer, SuggestedWords suggestions,
            int keyCode) {
        backspaces++;
    }

    /**
     * A word went into the text: the typed word, what the composer offered as its correction
     * (the typed word when none) and what was committed.
     */
    public static synchronized void onWordCommitted(String correction, String typedWord,
            String committedWord) {
        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("typed_length", String.valueOf(typedWord == null ? 0 : typedWord.length()))
                .putString("corrected", String.valueOf(committedWord != null
                        && !committedWord.equals(typedWord)))
                .putString("characters", String.valueOf(characters))
                .putString("backspaces", String.valueOf(backspaces))
                .putString("suggestion_latency", String.valueOf(suggestionRequests == 0 ? 0
                        : suggestionLatency / suggestionRequests));
        characters = 0;
        backspaces = 0;
        suggestionRequests = 0;
        suggestionLatency = 0;
        send("word", extra);
    }

    public static void onAutoCorrection() {
        send("auto_correction", null);
    }

    /**
     * A backspace took back a correction: committedWord was replaced by typedWord again.
     */
    public static void onRevertCommit(String committedWord, String previousWord, String typedWord) {
        send("revert_correction", null);
    }

    public static void onWordResumed(String word) {
        send("word_resumed", null);
    }
}
