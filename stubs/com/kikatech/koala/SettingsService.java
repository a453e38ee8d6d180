/*
 * Stand-in for the com.kikatech Koala statistics SDK's SettingsService, the event sender (the
 * vendor SDK is not served). Events are written to logcat instead of the vendor's server.
 */
package com.kikatech.koala;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SettingsService {
    private final String packageName;

    public SettingsService(Context context) {
        packageName = context.getPackageName();
    }

    public void sendEvent(String name, String seq, String key, Bundle extra) {
        Log.i("Koala", packageName + " " + name + "/" + seq + "/" + key + " " + extra);
    }
}
