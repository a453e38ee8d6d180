package com.bralerix.helper;

import android.content.Context;
import android.os.Build;

import com.bralerix.helper2.Logger;
import com.vivo.upgrade.library.VivoUpgradeClient;
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Self-update through the vivo upgrade service, which serves vivo devices: one check after the
 * SDK is set up, then download and install when the user asks for the update.
 */
public class VivoUpgradeHelper implements OnCheckUpgradeListener, OnDownloadListener, OnInstallListener {
    private static VivoUpgradeHelper instance;

    private Context context;
    private boolean initialized;
    private boolean downloading;
    private int checkCode = -1;
    private AppUpgradeInfo upgradeInfo;

    private VivoUpgradeHelper() {
    }

    public static synchronized VivoUpgradeHelper getInstance() {
        if (instance == null) {
            instance = new VivoUpgradeHelper();
        }
        return instance;
    }

    public boolean isUpgradeEnabled() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Sets up the SDK once and checks for a new version of this app.
     */
    public synchronized void initSdk(Context ctx) {
        if (!isUpgradeEnabled() || initialized) {
            return;
        }
        context = ctx.getApplicationContext();
        VivoUpgradeClient.init(context);
        initialized = true;
        VivoUpgradeClient.checkUpgrade(this);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * The last check offered a newer version (already downloaded or not).
     */
    public boolean hasNewVersion() {
        return upgradeInfo != null && (checkCode == 0 || checkCode == 7);
    }

    public AppUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Installs the new version, downloading it first unless that was done already.
     */
    public void onClickUpdate(Context ctx) {
        if (!initialized || !hasNewVersion() || downloading) {
            return;
        }
        if (checkCode == 7) {
            VivoUpgradeClient.installApk(context.getPackageName(), this);
        } else {
            downloading = true;
            VivoUpgradeClient.downloadApk(context.getPackageName(), this);
        }
    }

    @Override
    public void onUpgradeResult(int code, AppUpgradeInfo info) {
        checkCode = code;
        upgradeInfo = info;
        Logger.info("vivo upgrade check: " + code + ", " + info);
    }

    @Override
    public void onProgress(float progress) {
        Logger.debug("vivo upgrade download: " + progress);
    }

    @Override
    public void onDownloadResult(int code, String path) {
        downloading = false;
        Logger.info("vivo upgrade download result: " + code + ", " + path);
        if (code == 0) {
            checkCode = 7;
            VivoUpgradeClient.installApk(context.getPackageName(), this);
        }
    }

    @Override
    public void onInstallResult(String packageName, boolean silentInstall) {
        Logger.info("vivo upgrade install: " + packageName + ", silent: " + silentInstall);
    }
}
