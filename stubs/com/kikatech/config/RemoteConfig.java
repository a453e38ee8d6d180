/*
 * Stand-in for the com.kikatech remote-config SDK's RemoteConfig (the vendor SDK is not served).
 * The vendor's config server cannot be reached: the switch it is given is kept in memory and
 * every key answers the default its caller passes (false for a boolean).
 */
package com.kikatech.config;

import android.util.Log;

public final class RemoteConfig {
    private static final String TAG = "RemoteConfig";
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private boolean configEnabled = true;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigEnabled(boolean enabled) {
        configEnabled = enabled;
    }

    /**
     * Starts the periodic update; logged, as there is no server to update from.
     */
    public synchronized void start() {
        Log.i(TAG, "start, enabled: " + configEnabled);
    }

    /**
     * Asks the server for new values; logged, as there is no server to ask.
     */
    public synchronized void fetch() {
        Log.i(TAG, "fetch, enabled: " + configEnabled);
    }

    public String getString(String key, String defValue) {
        return defValue;
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key, "false"));
    }
}
