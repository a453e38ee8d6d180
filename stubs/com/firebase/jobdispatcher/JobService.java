/*
 * Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService (the library is not served).
 * A service that runs scheduled jobs; the scheduler calls onStartJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /**
     * @return true while work for the job goes on after the call returns
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * @return true to have the job retried
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * The scheduler starts jobs through onStartJob; the service offers no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
