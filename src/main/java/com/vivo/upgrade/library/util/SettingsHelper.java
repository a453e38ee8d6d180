package com.vivo.upgrade.library.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads and writes the SDK's values in the system settings. Writing needs the vendor's settings
 * permission; without it the value is not stored and false is returned.
 */
public final class SettingsHelper {
    private static final String TAG = "VivoUpgrade.Settings";

    private SettingsHelper() {
    }

    public static boolean putString(ContentResolver resolver, String key, String value) {
        try {
            return Settings.System.putString(resolver, key, value);
        } catch (RuntimeException e) {
            Log.e(TAG, "put " + key + " failed, " + e);
            return false;
        }
    }

    public static boolean putLong(ContentResolver resolver, String key, long value) {
        return putString(resolver, key, Long.toString(value));
    }

    public static boolean putInt(ContentResolver resolver, String key, int value) {
        return putString(resolver, key, Integer.toString(value));
    }

    /**
     * Null when the value is not set.
     */
    public static String getString(ContentResolver resolver, String key) {
        return Settings.System.getString(resolver, key);
    }

    /**
     * 0 when the value is not set or not a number.
     */
    public static long getLong(ContentResolver resolver, String key) {
        return Settings.System.getLong(resolver, key, 0L);
    }
}
