package com.vivo.upgrade.library;

import android.content.pm.PackageManager;

import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.util.PackageUtils;
import com.vivo.upgrade.library.util.PmInstaller;

/**
 * Installs a downloaded apk on TaskExecutor: silently through "pm install" (system apps only), or
 * by opening the package installer. The installed version is saved first, so that the next check
 * after the upgrade reports it (tryReportUpgrade).
 */
final class InstallRunnable implements Runnable {
    final UpgradeManager manager;
    final String packageName;
    final boolean silentInstall;
    final OnInstallListener listener;
    final String path;

    InstallRunnable(UpgradeManager manager, String packageName, boolean silentInstall, OnInstallListener listener, String path) {
        this.manager = manager;
        this.packageName = packageName;
        this.silentInstall = silentInstall;
        this.listener = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        try {
            int versionCode = this.manager.context.getPackageManager().getPackageInfo(this.packageName, 0).versionCode;
            this.manager.saveVersionCode(this.packageName, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(UpgradeManager.TAG, this.packageName + " is not installed yet");
        }
        if (this.silentInstall) {
            PmInstaller.CommandResult result = PmInstaller.installWithPm(this.manager.context, this.path);
            Logger.info(UpgradeManager.TAG, "silent install: " + result);
        } else if (!PackageUtils.startInstallActivity(this.manager.context, this.path)) {
            Logger.error(UpgradeManager.TAG, "no apk to install at " + this.path);
        }
        this.manager.notifyInstallResult(this.listener, this.packageName, this.silentInstall);
    }
}
