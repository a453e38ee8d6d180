/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.RetryStrategy (the library is not served).
 * How a failed job is retried: back-off policy and delays in seconds.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int policy;
    private final int initialBackoff;
    private final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    @Override
    public String toString() {
        return "RetryStrategy{policy=" + policy + ", initial=" + initialBackoff + "s, max=" + maximumBackoff + "s}";
    }
}
