package com.vivo.upgrade.library.core.log;

import android.util.Log;

/**
 * The SDK's log: the arguments are joined with spaces under one tag. Debug and info lines are
 * written only in debug mode (VivoUpgradeClient.setDebugMode); errors always.
 */
public final class Logger {
    private static final String TAG = "VivoUpgrade";
    private static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(Object... parts) {
        if (debug) {
            Log.d(TAG, join(parts));
        }
    }

    public static void info(Object... parts) {
        if (debug) {
            Log.i(TAG, join(parts));
        }
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
