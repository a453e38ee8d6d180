package com.vivo.upgrade.library.request;

/**
 * Told the outcome of a CheckRequest, on the thread that ran it.
 */
public interface CheckCallback {
    void onCheckFailed(int code);

    /**
     * @param data the parsed UpgradeData
     */
    void onCheckSuccess(Object data);
}
