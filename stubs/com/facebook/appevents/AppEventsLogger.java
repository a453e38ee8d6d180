/*
 * Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (the SDK is not
 * served). Events are written to logcat instead of being sent to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "app activated: " + context.getPackageName());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + " " + parameters);
    }
}
