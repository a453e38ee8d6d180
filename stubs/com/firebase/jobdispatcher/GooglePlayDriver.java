/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.GooglePlayDriver (the library is not served).
 * Play services would run the jobs; here scheduled jobs are kept in memory by tag and logged.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {
    private final Context context;
    private final Map<String, Job> scheduled = new LinkedHashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    /**
     * A job whose tag is already scheduled replaces it only when it asks to.
     */
    @Override
    public synchronized int schedule(Job job) {
        if (!scheduled.containsKey(job.getTag()) || job.shouldReplaceCurrent()) {
            scheduled.put(job.getTag(), job);
        }
        Log.i("GooglePlayDriver", context.getPackageName() + " scheduled " + scheduled.get(job.getTag()));
        return 0;
    }
}
