package com.bralerix.application;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;

/**
 * Keeps the install referrer that the store broadcasts after installing the app.
 */
public final class InstallHandler {
    public static final String PREF_INSTALL_REFERRER = "pref_install_referrer";

    private InstallHandler() {
    }

    /**
     * Stores the first referrer received; later broadcasts do not replace it.
     */
    public static void handleInstall(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Logger.log("install referrer: " + referrer);
        if (!TextUtils.isEmpty(referrer) && !PrefUtils.contains(context, PREF_INSTALL_REFERRER)) {
            PrefUtils.putString(context, PREF_INSTALL_REFERRER, referrer);
        }
    }
}
