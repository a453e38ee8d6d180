package com.bralerix.push;

import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Reports the apps in which the keyboard's menu is opened, so that pushes can be aimed at the
 * apps people type in. Opening the menu again in the same app is not reported again.
 */
public class PackageTracker {
    private static final PackageTracker INSTANCE = new PackageTracker();

    private String lastPackage;

    private PackageTracker() {
    }

    public static PackageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordPackage(String packageName) {
        if (TextUtils.isEmpty(packageName) || packageName.equals(lastPackage)) {
            return;
        }
        lastPackage = packageName;
        RnnTrace.logEvent(AppContext.getContext(), "keyboard", "menu_package", "show",
                EventTracker.newExtra().putString("package_name", packageName));
    }
}
