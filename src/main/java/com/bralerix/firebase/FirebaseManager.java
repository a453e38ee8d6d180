/*
 * Initialises Firebase and fetches Remote Config, but only while GdprManager reports the app is
 * not in anonymous mode. It is a lazily created singleton. initialize uses a flag so that
 * initializeApp runs at most once per instance. fetchConfig fetches when this process has no
 * config yet, or when the saved fetch time is more than three hours away from now. A successful
 * fetch activates the values, saves the time and reports an event, and a failed fetch reports its
 * error. getFirebaseConfig returns null until fetchConfig has passed its gate once.
 */
package com.bralerix.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;

public class FirebaseManager {
    private static FirebaseManager instance;
    private FirebaseRemoteConfig firebaseConfig;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * Set only after initializeApp has been called, so while anonymous mode stays on, each call
     * skips initialisation and a later call can still do it.
     */
    private boolean initialized = false;
    public void initialize(Context context) {
        Logger.log("FirebaseApp.initializeApp isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(context));
        if (!GdprManager.getInstance().isAnonymousMode(context) && !initialized) {
            FirebaseApp.initializeApp(context);
            initialized = true;
        }
    }

    public void fetchConfig() {
        Logger.log("initFirebaseConfig isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(AppContext.getContext()));
        // Worked example: with no saved time the default is 0, so the difference is about the
        // current epoch milliseconds, far above 10,800,000 (3 h), and a fetch starts. Math.abs
        // also treats a saved time in the future as elapsed distance.
        if (!GdprManager.getInstance().isAnonymousMode(AppContext.getContext()) &&
                (firebaseConfig ==  null || Math.abs(System.currentTimeMillis() -
                PrefUtils.getLong(AppContext.getContext(), "pref_firebase_config_update_time", 0L)) > 3 * 60 * 60 * 1000)) {
            firebaseConfig = FirebaseRemoteConfig.getInstance();
            boolean developerModeEnabled = firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();// Developer mode allows frequent refreshes of the cache
            // Expiration is given in seconds; 0 in developer mode lets every fetch skip the cached
            // values.
            long cacheExpiration = 0;

            cacheExpiration = developerModeEnabled ? 0 : 3600; // 1 hour in seconds.
            firebaseConfig
                    .fetch(cacheExpiration)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // make the fetched values the active config
                                firebaseConfig.activateFetched();
                                // The time is saved only on success, so after a failed fetch the
                                // next call tries again at once.
                                PrefUtils.putLong(AppContext.getContext(), "pref_firebase_config_update_time", System.currentTimeMillis());
                                AnalyticsReporter.getInstance().reportEvent("firebase_config_complete", 2);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Bundle bundle = new Bundle();
                            // The failure is reported with the exception's toString under the key
                            // "error".
                            bundle.putString("error", e.toString());
                            AnalyticsReporter.getInstance().reportEventWithFlags("firebase_config_error",bundle,2);
                        }
                    });
        }
    }

    public FirebaseRemoteConfig getFirebaseConfig() {
        return firebaseConfig;
    }
}
