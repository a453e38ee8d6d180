package com.vivo.upgrade.library.callback;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Told the outcome of an upgrade check, on the main thread.
 */
public interface OnCheckUpgradeListener {
    /**
     * @param code 0 a new version is offered, 7 it is offered and already downloaded, 2 or 3 no
     *             new version; other codes are errors
     * @param info the offered version, or null
     */
    void onUpgradeResult(int code, AppUpgradeInfo info);
}
