package com.bralerix.service;

import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.TimeZone;

/**
 * Runs the "update_user_info_job" that GdprManager schedules when anonymous mode is left: it sends
 * the user's device, language and region facts once.
 */
public class FirebaseJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        if (!GdprManager.getInstance().isAnonymousMode(this)) {
            RnnTrace.recordInfo(this, EventTracker.newExtra()
                    .putString("client_id", UrlUtils.getClientId())
                    .putString("device", UrlUtils.getDeviceInfo(this))
                    .putString("language", ScreenUtils.getLanguage())
                    .putString("country", ScreenUtils.getCountry())
                    .putString("time_zone", TimeZone.getDefault().getID()));
        }
        // The work is done here, so nothing keeps running after this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
