/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the SDK is not served). It
 * keeps the settings it is given; nothing is sent to Facebook.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean autoLogAppEventsEnabled = true;
    private static boolean advertiserIDCollectionEnabled = true;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static synchronized void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for app " + applicationId + ", auto log " + autoLogAppEventsEnabled
                + ", advertiser id " + advertiserIDCollectionEnabled);
    }
}
