/*
 * Receives the outcome of a check request started by UpgradeManager.checkUpgrade and turns it into
 * a state change, a cached result and a listener notification. A failure sets the package to
 * CHECK_FAILED and forwards the failure code with no info. A success sets CHECK_DONE, stores the
 * raw UpgradeData in the manager's upgradeInfoMap, where downloadApk later looks for it, and maps
 * the server's code onto the code handed to the listener.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.core.AppConfig;
import com.vivo.upgrade.library.core.UpgradeState;
import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.UpgradeData;
import com.vivo.upgrade.library.request.CheckCallback;
import com.vivo.upgrade.library.util.ExtendUtil;

final class CheckUpgradeCallback implements CheckCallback {
    final String packageName;
    final UpgradeManager manager;
    final OnCheckUpgradeListener listener;

    CheckUpgradeCallback(UpgradeManager manager, String packageName, OnCheckUpgradeListener listener) {
        this.manager = manager;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public final void onCheckFailed(int code) {
        Logger.debug(UpgradeManager.TAG, "check upgrade failed: " + code);
        this.manager.updateState(this.packageName, UpgradeState.CHECK_FAILED);
        this.manager.notifyCheckResult(this.listener, code, null);
    }

    @Override
    public final void onCheckSuccess(Object o) {
        // The request must deliver an UpgradeData here; any other object fails with a
        // ClassCastException.
        UpgradeData updateInfo = (UpgradeData) o;
        Logger.debug(UpgradeManager.TAG, "check upgrade success: " + updateInfo);
        AppUpgradeInfo appUpgradeInfo = UpgradeManager.toAppUpgradeInfo(updateInfo);
        this.manager.updateState(this.packageName, UpgradeState.CHECK_DONE);
        // Cached for every server code, so a later downloadApk finds data even after a 200 or 300
        // reply.
        this.manager.upgradeInfoMap.put(this.packageName, updateInfo);
        if (updateInfo.code == 200) {
            this.manager.notifyCheckResult(this.listener, 2, appUpgradeInfo);
            this.manager.tryReportUpgrade(this.packageName, updateInfo.level);
        } else if (updateInfo.code == 300) {
            this.manager.notifyCheckResult(this.listener, 3, appUpgradeInfo);
        } else {
            // For any other server code the listener gets 7 when downloads are enabled and the apk
            // already at the package's save path matches the announced md5, otherwise 0; the md5
            // is never computed when downloads are disabled.
            if (AppConfig.isDownloadAvailable()
                    && ExtendUtil.checkFileMd5(ExtendUtil.getExtendApkPath(this.manager.context, this.packageName), updateInfo.md5)) {
                Logger.debug(UpgradeManager.TAG, "apk already downloaded, md5 match.");
                this.manager.notifyCheckResult(this.listener, 7, appUpgradeInfo);
            } else {
                this.manager.notifyCheckResult(this.listener, 0, appUpgradeInfo);
            }
            UpgradeManager.report(this.manager.context, this.packageName, updateInfo.level, 10, updateInfo.newVerCode);
        }
    }
}
