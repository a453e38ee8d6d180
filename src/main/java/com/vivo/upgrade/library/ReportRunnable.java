/*
 * Wraps a ReportRequest so it runs off the caller's thread; execute only logs its outcome, so
 * nothing comes back.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.request.ReportRequest;

/**
 * Sends one upgrade event on TaskExecutor.
 */
final class ReportRunnable implements Runnable {
    final ReportRequest request;

    ReportRunnable(ReportRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.execute();
    }
}
