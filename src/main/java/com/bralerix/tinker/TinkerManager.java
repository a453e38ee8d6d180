package com.bralerix.tinker;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Sets up hot patching once per process for the application.
 */
public final class TinkerManager {
    private static final String TAG = "TinkerManager";

    private static DefaultApplicationLike applicationLike;
    private static boolean enabled;
    private static boolean installed;

    private TinkerManager() {
    }

    public static void setApplicationLike(DefaultApplicationLike appLike) {
        applicationLike = appLike;
    }

    /**
     * Starts every process with patching off until setEnabled turns it on.
     */
    public static void init() {
        enabled = false;
        installed = false;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Installs patching for the application, once, while it is enabled.
     */
    public static void install(DefaultApplicationLike appLike) {
        if (installed || !enabled) {
            TinkerLog.i(TAG, "install skipped, installed: %s, enabled: %s", installed, enabled);
            return;
        }
        TinkerInstaller.install(appLike != null ? appLike : applicationLike);
        installed = true;
    }
}
