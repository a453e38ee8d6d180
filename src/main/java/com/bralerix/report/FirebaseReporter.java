/*
 * Holds one lazily created FirebaseAnalytics instance and sends events through it unless the user
 * is in anonymous mode. The first call to getFirebaseAnalytics, whether from logEvent2 or a direct
 * caller, also attaches device user properties. Those properties are set once per instance and
 * apply to every later event.
 */
package com.bralerix.report;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.Logger2;

import java.util.Locale;
import java.util.TimeZone;

public class FirebaseReporter {
    private static FirebaseReporter instance;

    /**
     * Guards the lazy creation in getFirebaseAnalytics, separate from the class-level lock taken
     * by getInstance.
     */
    private final Object lock = new Object();

    private FirebaseAnalytics firebaseAnalytics;

    private String cachedValue = null;

    public synchronized static FirebaseReporter getInstance() {
        if (instance == null) {
            instance = new FirebaseReporter();
        }
        return instance;
    }

    private FirebaseReporter() {
    }

    public void logEvent2(String eventName, Bundle params) {
        Logger.log("trackFirebaseEvent isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(AppContext.getContext()));
        // Anonymous mode is checked before getFirebaseAnalytics is called, so while it holds, this
        // path creates no instance and sets no user properties.
        if (GdprManager.getInstance().isAnonymousMode(AppContext.getContext())) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        firebaseAnalytics.logEvent(eventName, params);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        synchronized (lock) {
            if (null == firebaseAnalytics) {
                Context context = AppContext.getContext();
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.setUserProperty("x_country", Locale.getDefault().getCountry());
                firebaseAnalytics.setUserProperty("x_language", Locale.getDefault().getLanguage());
                firebaseAnalytics.setUserProperty("x_manufacturer", Build.MANUFACTURER);
                firebaseAnalytics.setUserProperty("x_time_zone", TimeZone.getDefault().getID());

                // Uses system-wide display metrics rather than an activity's, joining width and
                // height as, for example, 1080x2340.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                firebaseAnalytics.setUserProperty("x_screen_size", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
                firebaseAnalytics.setUserProperty("x_screen_density_dpi", String.valueOf(displayMetrics.densityDpi));

                // The operator lookup does not block setup: an empty name is skipped and any
                // exception is logged, so the instance is still returned.
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String operatorName = tm.getNetworkOperatorName();
                    if (!TextUtils.isEmpty(operatorName)) {
                        firebaseAnalytics.setUserProperty("x_network_operator", operatorName);
                    }
                } catch (Exception e) {
                    Logger2.logError(e, false);
                }
            }
        }
        return firebaseAnalytics;
    }
}
