package com.bralerix.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the full size of each unfinished download, so a task made again for the same URL
 * shows its progress before it restarts.
 */
public final class DownloadStore {
    private static final DownloadStore INSTANCE = new DownloadStore();

    private SharedPreferences prefs;

    private DownloadStore() {
    }

    public static DownloadStore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("download_store", Context.MODE_PRIVATE);
        }
    }

    /**
     * The stored size, or 0 when none is known.
     */
    synchronized int getFileSize(String url) {
        return prefs == null ? 0 : prefs.getInt(url, 0);
    }

    synchronized void putFileSize(String url, int fileSize) {
        if (prefs != null) {
            prefs.edit().putInt(url, fileSize).apply();
        }
    }

    synchronized void remove(String url) {
        if (prefs != null) {
            prefs.edit().remove(url).apply();
        }
    }
}
