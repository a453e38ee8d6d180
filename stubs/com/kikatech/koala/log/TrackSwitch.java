/*
 * Stand-in for the com.kikatech Koala statistics SDK's TrackSwitch (the vendor SDK is not
 * served): a tracking tag's debug output is on when the tag is loggable at verbose level.
 */
package com.kikatech.koala.log;

import android.util.Log;

public final class TrackSwitch {
    private TrackSwitch() {
    }

    public static boolean isEnabled(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }
}
