/*
 * Each call fetches the default SharedPreferences for the given context, and every write goes
 * through apply. apply updates the in-memory copy at once, reaches disk later and reports no
 * result. hasKey, isFlagSet, readString, put and the getPref and putPref overloads only forward to
 * the typed getters and setters.
 */
package com.bralerix.helper2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences, the store the keyboard settings use.
 */
public final class PrefUtils {
    private PrefUtils() {
    }

    /**
     * PreferenceManager hands back the instance the system caches per preference file, so calling
     * this on every access does not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean hasKey(Context context, String key) {
        return contains(context, key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * A key never written reads as false. A key stored under another type makes getBoolean throw
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * True once the flag has been stored as true.
     */
    public static boolean isFlagSet(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * A missing key reads as 0, so a stored 0 cannot be told from an absent key; contains tells
     * them apart.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    /**
     * Null when the key is missing, unlike readString, which gives the empty string.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * The stored text, or "" when none is stored.
     */
    public static String readString(Context context, String key) {
        return getString(context, key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static int getPref(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    /**
     * The type must match the stored one: a value saved by putPref(context, key, 5) went through
     * putInt, so reading it here with a long default throws ClassCastException.
     */
    public static long getPref(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    /**
     * The overload is chosen by the argument's static type: 5 lands in putInt and 5L in putLong,
     * and each must be read back with the matching getter.
     */
    public static void putPref(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void putPref(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void putPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putPref(Context context, String key, String value) {
        putString(context, key, value);
    }
}
