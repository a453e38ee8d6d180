/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher (the library is not served).
 * Builds jobs and hands them to its driver.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * @throws RuntimeException when the driver refuses the job
     */
    public void mustSchedule(Job job) {
        int result = driver.schedule(job);
        if (result != 0) {
            throw new RuntimeException("could not schedule " + job + ": " + result);
        }
    }
}
