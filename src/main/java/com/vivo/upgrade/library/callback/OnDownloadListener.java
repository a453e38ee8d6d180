package com.vivo.upgrade.library.callback;

/**
 * Told the progress and the outcome of an apk download, on the main thread.
 */
public interface OnDownloadListener {
    void onProgress(float progress);

    /**
     * @param code 0 when the apk was saved to path; other codes are errors
     */
    void onDownloadResult(int code, String path);
}
