/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobTrigger (the library is not served).
 * When a job may run.
 */
package com.firebase.jobdispatcher;

public class JobTrigger {
    /**
     * Run between windowStart and windowEnd seconds after scheduling.
     */
    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        @Override
        public String toString() {
            return "ExecutionWindow[" + windowStart + "s, " + windowEnd + "s]";
        }
    }
}
