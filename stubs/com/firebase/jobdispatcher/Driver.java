/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Driver (the library is not served).
 * Hands jobs to a scheduler.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    /**
     * @return 0 when the job was taken
     */
    int schedule(Job job);
}
