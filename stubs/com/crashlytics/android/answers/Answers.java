/*
 * Stand-in for com.crashlytics.android.answers.Answers (the Fabric SDK is not served: it was shut
 * down). Custom events are written to logcat instead of the analytics server.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event " + event);
    }
}
