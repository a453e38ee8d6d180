/*
 * Stand-in for the Korean (Hangul) composing engine, which is not part of this tree and would
 * outgrow its callers: they only drive its lifecycle and cursor tracking.
 */
package com.android.inputmethod.korean;

import android.view.inputmethod.InputConnection;

public class KoreanEngine {
    private static final KoreanEngine sInstance = new KoreanEngine();

    private boolean started;

    public static KoreanEngine getInstance() {
        return sInstance;
    }

    public void startInput() {
        started = true;
    }

    public void finishInput() {
        started = false;
    }

    /**
     * A syllable being composed is committed as it is when the cursor leaves it.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd, InputConnection connection) {
        boolean composing = candidatesStart != -1 && candidatesEnd != -1;
        boolean cursorLeft = newSelStart != newSelEnd || newSelStart != candidatesEnd;
        if (started && composing && cursorLeft && connection != null) {
            connection.finishComposingText();
        }
    }
}
