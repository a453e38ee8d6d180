package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.bralerix.helper2.Logger;

/**
 * Logs how long the keyboard took to handle a key.
 */
public final class TimingLogger {
    private TimingLogger() {
    }

    /**
     * eventTime is the wall-clock time the event was made (System.currentTimeMillis()), startTime
     * the SystemClock.elapsedRealtime() at which its handling began.
     */
    public static void logTiming(boolean isCharacter, long eventTime, long startTime) {
        long handling = SystemClock.elapsedRealtime() - startTime;
        long waiting = System.currentTimeMillis() - handling - eventTime;
        Logger.log("TimingLogger", (isCharacter ? "character" : "key") + " waited " + waiting
                + " ms, handled in " + handling + " ms");
    }
}
