/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Trigger (the library is not served).
 * Builds job triggers.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
