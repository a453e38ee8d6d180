/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase is not served).
 * There is no config server: a fetch finishes at once with no values, so activating changes
 * nothing and every key answers its default ("" for a string).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings(false));

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Makes the fetched values the active ones.
     *
     * @return whether there were fetched values to activate: a fetch here brings none
     */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
