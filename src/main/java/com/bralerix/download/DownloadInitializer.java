/*
 * Holds the one OkHttpClient and cached thread pool that DownloadTask uses: init builds both, and
 * the package-private getters hand them to tasks, which run their blocking requests on the pool's
 * threads.
 */
package com.bralerix.download;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP client and the worker threads that download tasks share.
 */
public final class DownloadInitializer {
    private static final DownloadInitializer INSTANCE = new DownloadInitializer();

    private OkHttpClient client;
    private ExecutorService executor;

    private DownloadInitializer() {
    }

    public static DownloadInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call builds anything, and later calls keep the same client and pool; until
     * init has run, both getters return null, so it must come before any task starts.
     */
    public synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            executor = Executors.newCachedThreadPool();
        }
    }

    synchronized OkHttpClient getClient() {
        return client;
    }

    synchronized ExecutorService getExecutor() {
        return executor;
    }
}
