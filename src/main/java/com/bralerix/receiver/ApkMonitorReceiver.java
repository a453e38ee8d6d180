/*
 * Receives package broadcasts and passes each action and package name to the theme and emoji
 * package trackers, then to the font module when fonts are supported.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralerix.application.AppContext;
import com.bralerix.helper.EmojiPackageManager;
import com.bralerix.helper.ThemePackageTracker;
import com.bralerix.modularization.Font;

/**
 * Hands package installs and removals to the theme, emoji and font package lists.
 */
public class ApkMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a data Uri names no package, so it is ignored.
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        AppContext.init(context);
        String action = intent.getAction();
        // For a package: Uri the scheme-specific part is the bare package name, for example
        // package:com.example.app gives com.example.app.
        String packageName = data.getSchemeSpecificPart();
        PackageChangeListener[] listeners = {ThemePackageTracker.getInstance(), EmojiPackageManager.getInstance()};
        for (PackageChangeListener listener : listeners) {
            listener.onPackageChanged(action, packageName);
        }
        if (Font.isSupport()) {
            Font.getInstance().onAPKChanged(packageName, action);
        }
    }
}
