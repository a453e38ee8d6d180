/*
 * Bundles a download's code and path into one task; run forwards both unchanged to
 * onDownloadResult, so whatever was posted reaches the listener as given, including a null path.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;

/**
 * Hands a download result to the listener on the main thread.
 */
final class DownloadResultRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;
    final int code;
    final String path;

    DownloadResultRunnable(UpgradeManager manager, OnDownloadListener listener, int code, String path) {
        this.manager = manager;
        this.listener = listener;
        this.code = code;
        this.path = path;
    }

    @Override
    public final void run() {
        this.listener.onDownloadResult(this.code, this.path);
    }
}
