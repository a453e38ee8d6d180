/*
 * Carries the package name and the install mode, so the listener can tell a pm install from an
 * opened package installer; run passes both unchanged to onInstallResult.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnInstallListener;

/**
 * Tells the listener on the main thread that an install has been handed on.
 */
final class InstallResultRunnable implements Runnable {
    final UpgradeManager manager;
    final OnInstallListener listener;
    final String packageName;
    /**
     * True when InstallRunnable took the "pm install" branch, false when it opened the package
     * installer.
     */
    final boolean silentInstall;

    InstallResultRunnable(UpgradeManager manager, OnInstallListener listener, String packageName, boolean silentInstall) {
        this.manager = manager;
        this.listener = listener;
        this.packageName = packageName;
        this.silentInstall = silentInstall;
    }

    @Override
    public final void run() {
        this.listener.onInstallResult(this.packageName, this.silentInstall);
    }
}
