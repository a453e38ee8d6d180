/*
 * Stand-in for Play services' com.google.android.gms.analytics.CampaignTrackingReceiver (Play
 * services are not served). It writes the install campaign (the "referrer" extra) to logcat.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("CampaignTrackingReceiver", "install campaign: " + referrer);
    }
}
