package com.bralerix.log;

import android.util.Log;

/**
 * Debug messages, written when the "DebugLog" tag is loggable at debug level.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void logDebug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
