/*
 * Handles the install referrer broadcast: a non-empty "referrer" extra is logged through RnnTrace
 * as an "install" event, with the referrer attached as an EventTracker extra.
 */
package com.bralerix.datacollect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Records the install referrer in the app's usage data.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        // A null intent, a missing extra or an empty string logs nothing.
        if (!TextUtils.isEmpty(referrer)) {
            RnnTrace.logCommitDetailed(context, "install", "referrer", "tech",
                    EventTracker.newExtra().putString("referrer", referrer));
        }
    }
}
