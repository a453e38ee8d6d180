package com.vivo.upgrade.library.core;

/**
 * Where the check and download of one package stand.
 */
public enum UpgradeState {
    INIT,
    CHECK_UPGRADING,
    CHECK_DONE,
    CHECK_FAILED,
    DOWNLOADING,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELED
}
