/*
 * Captures one progress value when it is posted, so a later run reports that value even if the
 * download has moved on; run passes it to onProgress unchanged.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;

/**
 * Hands download progress to the listener on the main thread.
 */
final class DownloadProgressRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;
    final float progress;

    DownloadProgressRunnable(UpgradeManager manager, OnDownloadListener listener, float progress) {
        this.manager = manager;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.listener.onProgress(this.progress);
    }
}
