/*
 * Stand-in for com.crashlytics.android.Crashlytics (the Fabric SDK is not served: it was shut
 * down). Once started through Fabric.with, it keeps the user id and the custom keys and writes
 * each logged exception with them to logcat instead of a crash server.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics started;

    private final CrashlyticsCore core;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private String userIdentifier;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Fabric fabric) {
        started = this;
    }

    /**
     * Calls before Fabric.with started the kit, or with the core disabled, are dropped.
     */
    private static Crashlytics active() {
        Crashlytics kit = started;
        return kit != null && !kit.core.isDisabled() ? kit : null;
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics kit = active();
        if (kit != null) {
            kit.userIdentifier = identifier;
        }
    }

    public static void setString(String key, String value) {
        Crashlytics kit = active();
        if (kit != null) {
            synchronized (kit.keys) {
                kit.keys.put(key, value);
            }
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = active();
        if (kit != null && throwable != null) {
            synchronized (kit.keys) {
                Log.e(TAG, "user " + kit.userIdentifier + " " + kit.keys, throwable);
            }
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
