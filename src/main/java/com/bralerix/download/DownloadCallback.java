package com.bralerix.download;

/**
 * Told what happens to a download task. The calls come from the task's worker thread.
 */
public interface DownloadCallback {
    void onPrepare(LoadInfo loadInfo);

    void onStart(LoadInfo loadInfo);

    void onProgress(LoadInfo loadInfo);

    /**
     * The task was paused; what was downloaded so far is kept for the next start.
     */
    void onStop(DownloadTask task, LoadInfo loadInfo);

    void onCancel(DownloadTask task, LoadInfo loadInfo);

    void onComplete(DownloadTask task, LoadInfo loadInfo);

    /**
     * @param resultType DownloadTask.ERROR_NETWORK or DownloadTask.ERROR_FILE
     */
    void onError(DownloadTask task, LoadInfo loadInfo, int resultType);
}
