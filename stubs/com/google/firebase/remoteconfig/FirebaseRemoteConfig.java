/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase is not served).
 * There is no config server: a fetch finishes at once with no values, so activating changes
 * nothing and every key answers its default ("" for a string).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings(false));
    private final Map<String, String> activeValues = new HashMap<>();
    private final Map<String, String> fetchedValues = new HashMap<>();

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
     * @return whether there were fetched values to activate
     */
    public synchronized boolean activateFetched() {
        if (fetchedValues.isEmpty()) {
            return false;
        }
        activeValues.putAll(fetchedValues);
        fetchedValues.clear();
        return true;
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
