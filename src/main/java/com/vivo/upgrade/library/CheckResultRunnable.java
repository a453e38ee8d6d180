/*
 * Carries one check outcome so it can be posted and run later as a single onUpgradeResult call;
 * the constructor only stores the values, and run passes code and info on unchanged.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Hands a check result to the listener on the main thread.
 */
final class CheckResultRunnable implements Runnable {
    final UpgradeManager manager;
    final OnCheckUpgradeListener listener;
    final int code;
    final AppUpgradeInfo info;

    CheckResultRunnable(UpgradeManager manager, OnCheckUpgradeListener listener, int code, AppUpgradeInfo info) {
        this.manager = manager;
        this.listener = listener;
        this.code = code;
        this.info = info;
    }

    @Override
    public final void run() {
        this.listener.onUpgradeResult(this.code, this.info);
    }
}
