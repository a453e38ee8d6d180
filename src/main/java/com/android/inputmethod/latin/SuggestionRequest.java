package com.android.inputmethod.latin;

import android.os.SystemClock;

/**
 * A request for the suggestions of a text put in at once, with the language and layout it was
 * typed in; its duration runs from when it was made.
 */
public class SuggestionRequest {
    private CharSequence text;
    private final String language;
    private final String layout;
    private final long startTime;

    public SuggestionRequest(CharSequence text, String language, String layout) {
        this.text = text;
        this.language = language;
        this.layout = layout;
        startTime = SystemClock.elapsedRealtime();
    }

    public CharSequence getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

    public String getLayout() {
        return layout;
    }

    public long getDuration() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Drops the first count characters of the text, once they are committed.
     */
    public void shift(int count) {
        if (text != null) {
            text = text.subSequence(Math.min(Math.max(count, 0), text.length()), text.length());
        }
    }
}
