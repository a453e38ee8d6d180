/*
 * Install broadcast entry point. It sets up the app context and install handling, then passes the
 * same intent on to referrer receivers. Two of them are skipped in anonymous mode.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bralerix.application.AppContext;
import com.bralerix.application.InstallHandler;
import com.bralerix.datacollect.receiver.ReferrerReceiver;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.Logger;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips everything when no usable context is given.
        if (context == null || context.getResources() == null) {
            return;
        }

        // The application context is set up before any handler runs.
        AppContext.init(context.getApplicationContext());
        InstallHandler.handleInstall(context, intent);

        Logger.log("InstallReceiver isAnonymousMode:" + GdprManager.getInstance().isAnonymousMode(context));
        // Anonymous mode is checked again before each gated receiver; the app-install referrer
        // receiver between them always runs.
        if (!GdprManager.getInstance().isAnonymousMode(context)) {
            new ReferrerReceiver().onReceive(context, intent);
        }
        new AppInstallReferrerReceiver().onReceive(context, intent);
        if (!GdprManager.getInstance().isAnonymousMode(context)) {
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
}
