/*
 * Runs a prepared DownloadTask on a TaskExecutor thread for UpgradeManager.downloadApk, whose
 * Future is what cancelDownload cancels. Normal results arrive through the task's own callback;
 * this class only handles a DownloadException thrown by start().
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.core.DownloadException;
import com.vivo.upgrade.library.core.UpgradeState;
import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.download.DownloadTask;

final class DownloadRunnable implements Runnable {
    final String packageName;
    final DownloadTask downloadTask;
    final UpgradeManager manager;
    final OnDownloadListener listener;

    DownloadRunnable(UpgradeManager manager, DownloadTask downloadTask, String packageName, OnDownloadListener listener) {
        this.manager = manager;
        this.downloadTask = downloadTask;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Logger.debug(UpgradeManager.TAG, "download thread: " + Thread.currentThread().getId());
        try {
            this.downloadTask.start();
        } catch (DownloadException e) {
            Logger.error(UpgradeManager.TAG, "download failed. " + e);
            // The exception's own code reaches the listener with a null path, and the state leaves
            // DOWNLOADING so new checks and downloads are accepted.
            this.manager.updateState(this.packageName, UpgradeState.DOWNLOAD_FAILED);
            this.manager.notifyDownloadResult(this.listener, e.getCode(), null);
        } finally {
            Logger.debug(UpgradeManager.TAG, "download end");
        }
    }
}
