/*
 * Static entry point for host apps, where every method forwards to the single UpgradeManager in
 * SingletonHolder, so state, cached check results and downloads are shared by all callers. init
 * must run before the other calls because they read the context it stores. Overloads without a
 * package name act on the calling app's own package, and downloadApk only works after a successful
 * checkUpgrade for that package.
 */
package com.vivo.upgrade.library;

import android.content.Context;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.core.log.Logger;

public final class VivoUpgradeClient {
    private VivoUpgradeClient() {
    }

    /**
     * Returns true only when a running download was actually cancelled.
     */
    public static boolean cancelDownload() {
        return UpgradeManager.SingletonHolder.INSTANCE.cancelDownload();
    }

    public static boolean cancelDownload(String packageName) {
        return UpgradeManager.SingletonHolder.INSTANCE.cancelDownload(packageName);
    }

    public static void checkUpgrade(OnCheckUpgradeListener checkUpgradeListener) {
        UpgradeManager.SingletonHolder.INSTANCE.checkUpgrade(checkUpgradeListener);
    }

    public static void checkUpgrade(String packageName, OnCheckUpgradeListener checkUpgradeListener) {
        UpgradeManager.SingletonHolder.INSTANCE.checkUpgrade(packageName, checkUpgradeListener);
    }

    public static void downloadApk(OnDownloadListener downloadListener) {
        UpgradeManager.SingletonHolder.INSTANCE.downloadApk(downloadListener);
    }

    public static void downloadApk(String packageName, OnDownloadListener downloadListener) {
        UpgradeManager.SingletonHolder.INSTANCE.downloadApk(packageName, downloadListener);
    }

    /**
     * Must be called before any other method here, except setDebugMode, which reads no context.
     */
    public static void init(Context context) {
        UpgradeManager.SingletonHolder.INSTANCE.init(context);
    }

    /**
     * Checks that the saved apk belongs to the calling app before installing; the named-package
     * overload skips that check.
     */
    public static void installApk(OnInstallListener onInstallListener) {
        UpgradeManager.SingletonHolder.INSTANCE.installApk(onInstallListener);
    }

    public static void installApk(String packageName, OnInstallListener onInstallListener) {
        UpgradeManager.SingletonHolder.INSTANCE.installApk(packageName, onInstallListener);
    }

    /**
     * Same package rules as installApk, but the silent flag is passed to the install step.
     */
    public static void installSilent(OnInstallListener onInstallListener) {
        UpgradeManager.SingletonHolder.INSTANCE.installSilent(onInstallListener);
    }

    public static void installSilent(String packageName, OnInstallListener onInstallListener) {
        UpgradeManager.SingletonHolder.INSTANCE.installSilent(packageName, onInstallListener);
    }

    public static void setDebugMode(boolean debug) {
        // loads the manager singleton
        UpgradeManager manager = UpgradeManager.SingletonHolder.INSTANCE;
        // Only changes the Logger debug flag; no manager state is touched.
        Logger.setDebug(debug);
    }
}
