/*
 * Sends the utm_source and utm_campaign values of an install broadcast's referrer extra as one
 * install_referrer event.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.helper.AnalyticsReporter;

/**
 * Reports the campaign of the install referrer ("utm_source=...&utm_campaign=...") to analytics.
 */
public class AppInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        // A null intent or an empty referrer ends here, and no event is sent.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // The leading "?" makes Uri read the referrer as a query, so "utm_source=a&utm_campaign=b"
        // yields "a" and "b"; an absent key puts null in the bundle.
        Uri campaign = Uri.parse("?" + referrer);
        Bundle params = new Bundle();
        params.putString("utm_source", campaign.getQueryParameter("utm_source"));
        params.putString("utm_campaign", campaign.getQueryParameter("utm_campaign"));
        AnalyticsReporter.getInstance().reportEventWithFlags("install_referrer", params, 2);
    }
}
