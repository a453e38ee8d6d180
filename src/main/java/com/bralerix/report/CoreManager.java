/*
 * Gatekeeper for Facebook SDK event reporting. Callers bump two counters, keyboard shows and
 * dialog shows, each capped at 2. shouldReport then walks a fixed chain of gates and either logs
 * why it declined or settles a yes/no that is stored in preferences and reused afterwards. initSdk
 * acts on that decision and, if it is yes, configures and starts the SDK. trackEvent and
 * trackEventWithBundle send events only after that, and never in anonymous mode.
 */
package com.bralerix.report;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kikatech.config.RemoteConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.config.ConfigManager;
import com.bralerix.config.ReportConfig;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.log.RnnTrace;

public class CoreManager {
    private static CoreManager instance;

    /**
     * Both counters stop at 2, which is all isReportAllowed compares against, so they never grow
     * past it.
     */
    private int showKeyboardCount = 0;
    private int dialogShowCount = 0;

    /**
     * Set only by initSdk and read by the track methods; it lives in memory, so a new process
     * starts with false.
     */
    private boolean sdkInitialized = false;
    private AppEventsLogger facebookLogger;

    public synchronized static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    private CoreManager() {
    }

    private boolean isReportAllowed() {
        return showKeyboardCount >= 2 && dialogShowCount >= 2;
    }

    private boolean isFeatureRateEnabled() {
        return RemoteConfig.getInstance().getBoolean("key_facebook_report_rate");
    }

    private boolean isSdkInitialized(Context context) {
        return sdkInitialized;
    }

    /**
     * Creates one logger on first use and reuses it; synchronized so concurrent first calls create
     * only one.
     */
    private synchronized AppEventsLogger getLogger(Context context) {
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        return facebookLogger;
    }

    private boolean hasRemoteConfig(Context context) {
        ReportConfig reportConfig = ConfigManager.getInstance().getReportConfig();
        if (reportConfig == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The flag is set before any SDK call, and shouldReport runs only while the flag is still
     * false. A false decision is therefore retried on later calls, but a true one configures the
     * SDK at most once per process.
     */
    public void initSdk(Context context) {
        Logger.log("initFacebookSdk isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(context));
        if (GdprManager.getInstance().isAnonymousMode(context)) {
            return;
        }

        if (!sdkInitialized && shouldReport(context)) {
            sdkInitialized = true;
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            FacebookSdk.sdkInitialize(AppContext.getContext());
            AppEventsLogger.activateApp(AppContext.getContext());
            PrefUtils.putBoolean(context, "pref_fb_init", true);
        }
    }

    /**
     * Writes only when the key is absent, so the first decision stored from shouldReport is kept
     * and later rate changes do not replace it.
     */
    public void saveUserDataPref(Context context, boolean flag) {
        if (!PrefUtils.hasKey(context, "pref_report_facebook_user_data")) {
            PrefUtils.putBoolean(context, "pref_report_facebook_user_data", flag);
        }
    }

    public void trackEvent(String eventName) {
        Logger.log("trackFacebookEvent isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(AppContext.getContext()));
        if (GdprManager.getInstance().isAnonymousMode(AppContext.getContext())
                || !isSdkInitialized(AppContext.getContext())) {
            return;
        }

        getLogger(AppContext.getContext()).logEvent(eventName);
    }

    public void trackEventWithBundle(String eventName, Bundle param) {
        Logger.log("trackFacebookEvent isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(AppContext.getContext()));
        if (GdprManager.getInstance().isAnonymousMode(AppContext.getContext())
                || !isSdkInitialized(AppContext.getContext())) {
            return;
        }

        getLogger(AppContext.getContext()).logEvent(eventName, param);
    }

    public void incrementShowKeyboardCount() {
        if (showKeyboardCount < 2) {
            showKeyboardCount++;
        }
    }

    /**
     * Gates in order: both counters at 2, network connected, a stored decision, a ReportConfig,
     * then the remote feature rate. The counter, network and no-config failures report their
     * reason to both analytics sinks and return false. A stored decision is returned as is, and
     * the two rate checks decide and store their result. Example: with both counts at 2, the
     * network up, no stored key and a ReportConfig rate of 0, the result is false and false is
     * saved, so later calls return false from the stored key.
     */
    public boolean shouldReport(Context context) {
        boolean report = false;
        if (!isReportAllowed()) {
            AnalyticsReporter.getInstance().reportEvent("showKeyboardTwice:false", 2);
            RnnTrace.logCompletion(context,
                    "facebook_report", "showKeyboardTwice:false", "item");
        } else if (!isNetworkConnected(context)) {
            AnalyticsReporter.getInstance().reportEvent("isNetworkConnected:false", 2);
            RnnTrace.logCompletion(context,
                    "facebook_report", "isNetworkConnected:false", "item");
        } else if (PrefUtils.hasKey(context, "pref_report_facebook_user_data")) {
            report = PrefUtils.getBoolean(context, "pref_report_facebook_user_data");
        } else if (hasRemoteConfig(context)) {
            report = checkRemoteConfigRate(context);
            saveUserDataPref(context, report);
        } else if (isFeatureRateEnabled()) {
            report = checkFeatureConfigRate(context);
            saveUserDataPref(context, report);
        } else {
            AnalyticsReporter.getInstance().reportEvent("no_remote_config", 2);
            RnnTrace.logCompletion(context,
                    "facebook_report", "no_remote_config", "item");
        }
        return report;
    }

    public void incrementDialogShowCount() {
        if (dialogShowCount < 2) {
            dialogShowCount++;
        }
    }

    public boolean isNetworkConnected(Context context) {
        return ScreenUtils.isConnected(context);
    }

    public boolean checkRemoteConfigRate(Context context) {
        boolean report = true;
        ReportConfig reportConfig = ConfigManager.getInstance().getReportConfig();
        if (reportConfig != null) {
            // Rates strictly between 0 and 100 sample devices: the last three characters of the
            // device id are read as hex and taken mod 100. Example: an id ending in a3f gives
            // 0xa3f = 2623, and 2623 % 100 = 23, so the device reports when the rate is above 23.
            // This branch returns before the logging below.
            if (reportConfig.rate < 100 && reportConfig.rate > 0) {
                String deviceId = ScreenUtils.getDeviceId(context);
                try {
                    // sample by the last three hex digits of the device id
                    int idHash = Integer.valueOf(deviceId.substring(deviceId.length() - 3), 16);
                    return idHash % 100 < reportConfig.rate;
                } catch (Exception e) {
                    e.toString();
                }
            }
            // Reached when the rate is outside 1..99 or when the sampling parse threw; of these
            // cases only a rate of exactly 0 makes report false.
            if (reportConfig.rate == 0) {
                report = false;
            }
            RnnTrace.logCompletionDetailed(context, "facebook_report", "remote_config", "item",
                    EventTracker.newExtra()
                            .put("rate", String.valueOf(reportConfig.rate))
                            .put("result", report ? "1" : "0"));
        } else {
            report = false;
        }
        return report;
    }

    public boolean checkFeatureConfigRate(Context context) {
        // The rate defaults to 100 when the key is missing. It is not sampled here, so any
        // non-zero rate such as 30 yields true, and only 0 yields false.
        int rate = RemoteConfig.getInstance().getInt("key_facebook_report_rate", 100);
        boolean result = rate != 0;

        RnnTrace.logCompletionDetailed(context, "facebook_report", "feature_config", "item",
                EventTracker.newExtra()
                        .put("rate", String.valueOf(rate))
                        .put("result", result ? "1" : "0"));
        return result;
    }
}
