/*
 * Bridges DownloadTask callbacks to the caller's OnDownloadListener through the manager, which
 * posts each notification to the main thread. Progress passes straight through. A result code of 0
 * marks the package DOWNLOAD_SUCCESS, forwards the saved path and reports event 13 using the level
 * and version of the UpgradeData captured at construction.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.core.UpgradeState;
import com.vivo.upgrade.library.data.UpgradeData;
import com.vivo.upgrade.library.download.DownloadCallback;

final class DownloadListenerAdapter implements DownloadCallback {
    final UpgradeData info;
    final String packageName;
    final UpgradeManager manager;
    final OnDownloadListener listener;

    DownloadListenerAdapter(UpgradeManager manager, String packageName, OnDownloadListener downloadListener, UpgradeData info) {
        this.manager = manager;
        this.packageName = packageName;
        this.listener = downloadListener;
        this.info = info;
    }

    @Override
    public final void onProgress(float progress) {
        this.manager.notifyDownloadProgress(this.listener, progress);
    }

    @Override
    public final void onResult(int code, String path) {
        if (code == 0) {
            this.manager.updateState(this.packageName, UpgradeState.DOWNLOAD_SUCCESS);
            this.manager.notifyDownloadResult(this.listener, 0, path);
            UpgradeManager.report(this.manager.context, this.packageName, this.info.level, 13, this.info.newVerCode);
            return;
        }
        // Any nonzero code marks DOWNLOAD_FAILED and forwards that code and the path unchanged,
        // with no report.
        this.manager.updateState(this.packageName, UpgradeState.DOWNLOAD_FAILED);
        this.manager.notifyDownloadResult(this.listener, code, path);
    }
}
