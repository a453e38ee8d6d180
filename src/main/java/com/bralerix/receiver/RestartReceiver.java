package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Target of the alarm LockScreenReceiver sets before it ends the process: delivering it starts
 * the app's process again, and the restart is counted.
 */
public class RestartReceiver extends BroadcastReceiver {
    public static final String ACTION_RESTART_APP = "com.kika.keyboard.RESTART_APP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_RESTART_APP.equals(intent.getAction())) {
            RnnTrace.recordText(context, "core_count_restart_app");
        }
    }
}
