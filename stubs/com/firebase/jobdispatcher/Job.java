/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Job (the library is not served).
 * A job description: the service to run, its tag, trigger, retry strategy and constraints.
 */
package com.firebase.jobdispatcher;

import java.util.Arrays;

/**
 * Job.Builder collects a service, tag, trigger, retry strategy and constraints, and build turns
 * them into a fixed Job once a service and a tag are set; GooglePlayDriver keys scheduled jobs by
 * that tag.
 */
public final class Job implements JobParameters {
    private final String service;
    private final String tag;
    private final boolean recurring;
    private final boolean replaceCurrent;
    private final JobTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    @Override
    public String toString() {
        return "Job{" + tag + " -> " + service + ", recurring=" + recurring + ", trigger=" + trigger
                + ", retry=" + retryStrategy + ", constraints=" + Arrays.toString(constraints) + "}";
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private boolean replaceCurrent;
        /**
         * Starts as null in this stub, so a job built without setTrigger has no trigger, unlike
         * the library, whose builder defaults to Trigger.NOW.
         */
        private JobTrigger trigger;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * @throws IllegalStateException without a service or a tag
         */
        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
