package com.bralerix.application;

import android.app.Application;

import com.bralerix.analytics.EventTracker;
import com.bralerix.datacollect.sdk.agent.DataCollectAgent;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.helper2.PrefUtils;
import com.kikatech.koala.SettingsService;

/**
 * Start-up state of the main process: whether this is the first start of a new install or the
 * first start after an update, the usage tracker, and the data collection switches that follow
 * the consent state.
 */
public class ServiceManager {
    private static final String PREF_VERSION_CODE = "pref_app_version_code";

    private boolean newUserFirstOpen;
    private boolean upgradeApp;

    public void init(Application application) {
        int current = PackageUtils.getVersionCode(application, application.getPackageName());
        int stored = PrefUtils.getInt(application, PREF_VERSION_CODE, -1);
        newUserFirstOpen = stored == -1;
        upgradeApp = stored != -1 && stored < current;
        PrefUtils.putInt(application, PREF_VERSION_CODE, current);

        // The usage tracker exists from the start, so that screens can time their page views.
        EventTracker.create(application, new SettingsService(application), null);

        GdprManager gdpr = GdprManager.getInstance();
        DataCollectAgent.enabled = !gdpr.isAnonymousMode(application);
        DataCollectAgent.allowNetwork = gdpr.isKoalaStatEnabled(application);
    }

    /**
     * This process is the first start after the app was installed.
     */
    public boolean isNewUserFirstOpen() {
        return newUserFirstOpen;
    }

    /**
     * This process is the first start after the app was updated.
     */
    public boolean isUpgradeApp() {
        return upgradeApp;
    }
}
