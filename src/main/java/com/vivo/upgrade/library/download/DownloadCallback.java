package com.vivo.upgrade.library.download;

/**
 * Told, on the download thread, how far a DownloadTask is and how it ended.
 */
public interface DownloadCallback {
    /**
     * @param progress percent of the apk received, 0 to 100
     */
    void onProgress(float progress);

    /**
     * @param code 0 when the checked apk is at path; DownloadException.CODE_MD5 (path null) when
     *             the received file failed the md5 check and was deleted
     */
    void onResult(int code, String path);
}
