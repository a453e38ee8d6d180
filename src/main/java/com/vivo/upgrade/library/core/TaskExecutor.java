package com.vivo.upgrade.library.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the SDK's checks, reports, downloads and installs off the main thread.
 */
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    /**
     * The Future lets a download be cancelled (UpgradeManager.cancelDownload).
     */
    public static Future<?> submit(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
