/*
 * Thin wrappers over android.util.Log: log and info write at info level, d and debug at debug
 * level. String.valueOf turns a null message into the text "null" instead of failing.
 */
package com.bralerix.helper2;

import android.util.Log;

/**
 * The app's debug log: messages go to logcat under one tag, or under the caller's tag.
 */
public final class Logger {
    private static final String TAG = "Keyboard";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Caller tags go through Logger2.truncateTag before use, as in info and isVerboseEnabled.
     */
    public static void log(String tag, String message) {
        Log.i(Logger2.truncateTag(tag), String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(Logger2.truncateTag(tag), String.valueOf(message));
    }

    public static boolean isVerboseEnabled(String tag) {
        return Logger2.isVerboseEnabled(Logger2.truncateTag(tag));
    }
}
