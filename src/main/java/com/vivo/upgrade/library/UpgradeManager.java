/*
 * Coordinates the check, download and install steps for one or more packages and reports each
 * outcome to caller listeners on the main thread. checkUpgrade caches the server's UpgradeData per
 * package, downloadApk needs that cache, and the download saves to the same per-package path that
 * install and the md5 check read. stateMap keeps one UpgradeState per package; CHECK_UPGRADING and
 * DOWNLOADING make new checks and downloads for that package answer busy instead of starting.
 * Network work runs on TaskExecutor and every listener call goes through handler, so init must run
 * first to supply the context.
 */
package com.vivo.upgrade.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.core.AppConfig;
import com.vivo.upgrade.library.core.TaskExecutor;
import com.vivo.upgrade.library.core.UpgradeState;
import com.vivo.upgrade.library.core.config.SdkConfig;
import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.UpgradeData;
import com.vivo.upgrade.library.download.DownloadTask;
import com.vivo.upgrade.library.request.CheckRequest;
import com.vivo.upgrade.library.request.DownloadUrlBuilder;
import com.vivo.upgrade.library.request.ReportRequest;
import com.vivo.upgrade.library.request.RequestType;
import com.vivo.upgrade.library.util.ExtendUtil;
import com.vivo.upgrade.library.util.NetworkUtil;
import com.vivo.upgrade.library.util.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public final class UpgradeManager {
    static final String TAG = "VivoUpgradeManager";

    /**
     * Application context set by init; it is null before then, and almost every method
     * dereferences it.
     */
    Context context;
    /**
     * Package name to current UpgradeState; a missing entry counts as INIT.
     */
    private Map stateMap = new ConcurrentHashMap();
    /**
     * Package name to a WeakReference of the running download's Future; once the reference is
     * cleared, cancelDownload can only return false.
     */
    private Map futureMap = new ConcurrentHashMap();
    /**
     * Last successful check result per package, read by downloadApk, cancelDownload and the busy
     * replies of checkUpgrade.
     */
    Map upgradeInfoMap = new ConcurrentHashMap();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whatever thread
     * produced the result.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private UpgradeManager() {
    }

    /**
     * Fire-and-forget: the report runs on TaskExecutor and the caller gets no result. This code
     * sends event ids 10 through 14.
     */
    public static void report(Context context, String packageName, int level, int eventId, int versionCode) {
        ReportRunnable reportRunnable = new ReportRunnable(new ReportRequest(context, packageName, RequestType.REPORT, level, eventId, versionCode));
        TaskExecutor.submit(reportRunnable);
    }

    void notifyCheckResult(OnCheckUpgradeListener listener, int code, AppUpgradeInfo info) {
        Logger.info(TAG, "check upgrade result: " + code);
        // The result is logged even without a listener; only the post is skipped.
        if (listener != null) {
            this.handler.post(new CheckResultRunnable(this, listener, code, info));
        }
    }

    void notifyDownloadProgress(OnDownloadListener listener, float progress) {
        Logger.info(TAG, "download progress: " + progress);
        if (listener != null) {
            this.handler.post(new DownloadProgressRunnable(this, listener, progress));
        }
    }

    void notifyDownloadResult(OnDownloadListener listener, int code, String path) {
        Logger.info(TAG, "download result, code: " + code + ", filePath:" + path);
        if (listener != null) {
            this.handler.post(new DownloadResultRunnable(this, listener, code, path));
        }
    }

    void notifyInstallResult(OnInstallListener listener, String packageName, boolean silentInstall) {
        if (listener != null) {
            this.handler.post(new InstallResultRunnable(this, listener, packageName, silentInstall));
        }
    }

    // Reports a completed upgrade when the installed version is newer than the stored one, then removes the old apk.
    void tryReportUpgrade(String packageName, int level) {
        // Only the host app's own package is handled, since the installed version is read from its
        // PackageManager entry.
        if (this.context.getPackageName().equals(packageName)) {
            SharedPreferences sp = this.context.getSharedPreferences("vivo_upgrade_prefs", 0);
            String key = "vivo_upgrade_version_code_" + packageName;
            // The -1 default fails the > 0 test, so nothing is reported until saveVersionCode has
            // stored a baseline. Example: stored 5, installed 6 reports event 14 with 6, deletes
            // the saved apk and stores 6; the next check finds 6 and 6 and does nothing.
            int oldVersionCode = sp.getInt(key, -1);
            try {
                int newVersionCode = this.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                if (oldVersionCode > 0 && oldVersionCode < newVersionCode) {
                    report(this.context, packageName, level, 14, newVersionCode);
                    String oldPath = ExtendUtil.getExtendApkPath(this.context, packageName);
                    if (!TextUtils.isEmpty(oldPath)) {
                        File oldApkFile = new File(oldPath);
                        if (StorageUtils.isStorageAvailable() && oldApkFile.exists()) {
                            Logger.debug("FileHelperUtils", "deleteFile:", oldPath);
                            oldApkFile.delete();
                        }
                    }
                    sp.edit().putInt(key, newVersionCode).apply();
                }
            } catch (Exception e) {
                Logger.error(TAG, "tryReportUpgrade error. " + e.getMessage());
            }
        }
    }

    /**
     * Writes the same key that tryReportUpgrade compares against.
     */
    void saveVersionCode(String packageName, int versionCode) {
        SharedPreferences sp = this.context.getSharedPreferences("vivo_upgrade_prefs", 0);
        String key = "vivo_upgrade_version_code_" + packageName;
        sp.edit().putInt(key, versionCode).apply();
    }

    public final void init(Context context) {
        // Keeping the application context stops the singleton from holding onto a caller's
        // Activity.
        this.context = context.getApplicationContext();
        SdkConfig.getInstance().init(this.context);
        AppConfig.init();
    }

    public final void checkUpgrade(OnCheckUpgradeListener checkUpgradeListener) {
        checkUpgrade(this.context.getPackageName(), checkUpgradeListener);
    }

    public final void downloadApk(OnDownloadListener downloadListener) {
        downloadApk(this.context.getPackageName(), downloadListener);
    }

    /**
     * Acts on the host app and checks that the saved apk belongs to it.
     */
    public final void installApk(OnInstallListener onInstallListener) {
        install(this.context.getPackageName(), onInstallListener, false, true);
    }

    /**
     * Synchronized with downloadApk, so reading the state and setting CHECK_UPGRADING cannot
     * interleave with another check or download start. Listener codes: 1 empty name, 3 no network,
     * 4 missing permission, 5 check already running, 6 download running.
     */
    public final synchronized void checkUpgrade(String packageName, OnCheckUpgradeListener listener) {
        Logger.debug(TAG, "checkUpgrade, packageName: " + packageName + ", listener:" + listener);
        if (TextUtils.isEmpty(packageName)) {
            notifyCheckResult(listener, 1, null);
        } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
            notifyCheckResult(listener, 3, null);
        } else if (!hasBasicPermissions()) {
            notifyCheckResult(listener, 4, null);
        } else {
            UpgradeState currState = (UpgradeState) this.stateMap.get(packageName);
            // Any other state, such as INIT, CHECK_DONE, a failure or a cancellation, lets a new
            // check start.
            if (currState != null) {
                if (UpgradeState.CHECK_UPGRADING.equals(currState)) {
                    // The cached info may be null when this package has no earlier successful
                    // check.
                    notifyCheckResult(listener, 5, toAppUpgradeInfo((UpgradeData) this.upgradeInfoMap.get(packageName)));
                    return;
                } else if (UpgradeState.DOWNLOADING.equals(currState)) {
                    notifyCheckResult(listener, 6, toAppUpgradeInfo((UpgradeData) this.upgradeInfoMap.get(packageName)));
                    return;
                }
            }
            // Set before submitting, so a second call arriving meanwhile sees CHECK_UPGRADING.
            updateState(packageName, UpgradeState.CHECK_UPGRADING);
            CheckRequest checkRequest = new CheckRequest(this.context, packageName, RequestType.CHECK, new CheckUpgradeCallback(this, packageName, listener));
            CheckRunnable checkRunnable = new CheckRunnable(this, checkRequest);
            TaskExecutor.submit(checkRunnable);
        }
    }

    /**
     * Checks run in this order, each with its own listener code: empty name 1, no network 2,
     * missing network or storage permission 3, downloads disabled 10, no cached check result 4,
     * check running 5, download running 6. checkUpgrade must therefore have succeeded for this
     * package first.
     */
    public final synchronized void downloadApk(String packageName, OnDownloadListener listener) {
        Logger.debug(TAG, "downloadApk, packageName: " + packageName + ", listener:" + listener);
        if (TextUtils.isEmpty(packageName)) {
            notifyDownloadResult(listener, 1, null);
        } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
            notifyDownloadResult(listener, 2, null);
        } else if (!hasBasicPermissions() || !hasStoragePermission()) {
            notifyDownloadResult(listener, 3, null);
        } else if (!AppConfig.isDownloadAvailable()) {
            notifyDownloadResult(listener, 10, null);
        } else {
            UpgradeData updateInfo = (UpgradeData) this.upgradeInfoMap.get(packageName);
            if (updateInfo == null) {
                notifyDownloadResult(listener, 4, null);
            } else {
                UpgradeState currState = (UpgradeState) this.stateMap.get(packageName);
                if (currState != null) {
                    if (UpgradeState.CHECK_UPGRADING.equals(currState)) {
                        notifyDownloadResult(listener, 5, null);
                        return;
                    } else if (UpgradeState.DOWNLOADING.equals(currState)) {
                        notifyDownloadResult(listener, 6, null);
                        return;
                    }
                }
                // DOWNLOADING is set before the URL is built; the catch below moves it to
                // DOWNLOAD_FAILED so a build error does not leave the package blocked.
                updateState(packageName, UpgradeState.DOWNLOADING);
                DownloadListenerAdapter downloadListenerAdapter = new DownloadListenerAdapter(this, packageName, listener, updateInfo);
                String downloadUrl;
                try {
                    downloadUrl = updateInfo.downloadUrl;
                    DownloadUrlBuilder builder = new DownloadUrlBuilder(this.context, packageName);
                    // The common parameters come first, then origin, language, country and region
                    // are added before encoding and appending to the server's URL.
                    Map params = builder.addCommonParams(new HashMap());
                    params.put("origin", Integer.toString(2));
                    params.put("locale", Locale.getDefault().getLanguage());
                    params.put("country", Locale.getDefault().getCountry());
                    params.put("countrycode", ExtendUtil.getRegion());
                    downloadUrl = DownloadUrlBuilder.buildUrl(downloadUrl, builder.encodeParams(params));
                } catch (Exception e) {
                    Logger.error(TAG, "build download url failed." + e.getMessage());
                    updateState(packageName, UpgradeState.DOWNLOAD_FAILED);
                    // A URL build failure reuses code 1, the same code as an empty package name.
                    notifyDownloadResult(listener, 1, null);
                    return;
                }
                // The save path is the same one install and the md5 match in CheckUpgradeCallback
                // read.
                DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder(this.context, downloadUrl).setUpgradeData(updateInfo).setSavePath(ExtendUtil.getExtendApkPath(this.context, packageName)).setCallback(downloadListenerAdapter).build();
                DownloadRunnable enqueue = new DownloadRunnable(this, downloadTask, packageName, listener);
                // Replaces any earlier Future stored for this package.
                this.futureMap.put(packageName, new WeakReference(TaskExecutor.submit(enqueue)));
                report(this.context, packageName, updateInfo.level, 11, updateInfo.newVerCode);
            }
        }
    }

    public final void installApk(String packageName, OnInstallListener listener) {
        install(packageName, listener, false, false);
    }

    public final boolean cancelDownload() {
        return cancelDownload(this.context.getPackageName());
    }

    /**
     * Returns false when no download was submitted for the package, when its Future reference has
     * been cleared, or when cancel(true) fails because the task already finished. Only a
     * successful cancel, which also interrupts a running thread, sets DOWNLOAD_CANCELED and sends
     * report event 12 when check data is cached.
     */
    public final boolean cancelDownload(String packageName) {
        WeakReference param = (WeakReference) this.futureMap.get(packageName);
        if (param == null || param.get() == null) {
            return false;
        }
        boolean result = ((Future) param.get()).cancel(true);
        if (!result) {
            return result;
        }
        updateState(packageName, UpgradeState.DOWNLOAD_CANCELED);
        UpgradeData updateInfo = (UpgradeData) this.upgradeInfoMap.get(packageName);
        if (updateInfo == null) {
            return result;
        }
        report(this.context, packageName, updateInfo.level, 12, updateInfo.newVerCode);
        return result;
    }

    /**
     * The old state is read only for the log line; the new state always replaces it.
     */
    void updateState(String packageName, UpgradeState newState) {
        UpgradeState state = (UpgradeState) this.stateMap.get(packageName);
        if (state == null) {
            state = UpgradeState.INIT;
        }
        Logger.debug(TAG, "update state from", state.name(), "to", newState.name());
        this.stateMap.put(packageName, newState);
    }

    /**
     * The four public install overloads map onto the two flags: installApk() uses silent false
     * with the package check, installApk(name) silent false without it, installSilent() silent
     * true with it, installSilent(name) silent true without it.
     */
    private void install(String packageName, OnInstallListener listener, boolean silentInstall, boolean needCheckPackage) {
        Logger.debug(TAG, "install package name: " + packageName + ", silentInstall: " + silentInstall + ", verifyPackage: " + needCheckPackage);
        if (TextUtils.isEmpty(packageName)) {
            notifyInstallResult(listener, packageName, false);
            return;
        }
        String path = ExtendUtil.getExtendApkPath(this.context, packageName);
        // Without the package check the apk path is handed straight to InstallRunnable; with it, a
        // mismatched apk is refused and the listener receives false.
        if (!needCheckPackage || ExtendUtil.isSamePackageApk(this.context, path)) {
            InstallRunnable installRunnable = new InstallRunnable(this, packageName, silentInstall, listener, path);
            TaskExecutor.submit(installRunnable);
            return;
        }
        Logger.error(TAG, path + " 's package not consistent with current app " + this.context.getPackageName());
        notifyInstallResult(listener, packageName, false);
    }

    public final void installSilent(OnInstallListener onInstallListener) {
        install(this.context.getPackageName(), onInstallListener, true, true);
    }

    public final void installSilent(String packageName, OnInstallListener onInstallListener) {
        install(packageName, onInstallListener, true, false);
    }

    /**
     * Returns null for null input; only level, package name, new version code and name, size and
     * update text are copied.
     */
    static AppUpgradeInfo toAppUpgradeInfo(UpgradeData upgradeData) {
        if (upgradeData == null) {
            return null;
        }
        AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
        appUpgradeInfo.setLevel(upgradeData.level);
        appUpgradeInfo.setPackageName(upgradeData.packageName);
        appUpgradeInfo.setNewVerCode(upgradeData.newVerCode);
        appUpgradeInfo.setNewVerName(upgradeData.newVerName);
        appUpgradeInfo.setApkSize(upgradeData.apkSize);
        appUpgradeInfo.setUpdateContent(upgradeData.updateContent);
        return appUpgradeInfo;
    }

    private boolean hasStoragePermission() {
        boolean granted = true;
        try {
            // checkPermission returns 0 (PackageManager.PERMISSION_GRANTED) when the permission is
            // held.
            if (this.context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.context.getPackageName()) != 0) {
                granted = false;
            }
            return granted;
        } catch (Exception e) {
            Logger.error(TAG, "check storage permission failed.");
            return false;
        }
    }

    /**
     * Both INTERNET and ACCESS_NETWORK_STATE must be granted, and an exception while checking
     * counts as not granted.
     */
    private boolean hasBasicPermissions() {
        boolean granted = true;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager.checkPermission("android.permission.INTERNET", this.context.getPackageName()) != 0) {
                granted = false;
            } else if (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", this.context.getPackageName()) != 0) {
                granted = false;
            }
            return granted;
        } catch (Exception e) {
            Logger.error(TAG, "check basic permission failed.");
            return false;
        }
    }

    /**
     * Holds the single UpgradeManager; the JVM creates INSTANCE once, when this holder class is
     * first used.
     */
    static final class SingletonHolder {
        static final UpgradeManager INSTANCE = new UpgradeManager();
    }
}
