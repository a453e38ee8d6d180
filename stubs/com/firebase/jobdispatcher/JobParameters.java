/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters (the library is not served).
 * What a job service is handed when a job runs.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
