package com.vivo.upgrade.library;

import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.request.CheckRequest;

/**
 * Runs a check on TaskExecutor. Its outcome reaches the manager through the request's
 * CheckUpgradeCallback.
 */
final class CheckRunnable implements Runnable {
    final UpgradeManager manager;
    final CheckRequest request;

    CheckRunnable(UpgradeManager manager, CheckRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        Logger.debug(UpgradeManager.TAG, "check thread: " + Thread.currentThread().getId());
        this.request.execute();
    }
}
