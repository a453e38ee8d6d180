package com.vivo.upgrade.library.callback;

/**
 * Told, on the main thread, when the install of a downloaded apk has been handed on.
 */
public interface OnInstallListener {
    void onInstallResult(String packageName, boolean silentInstall);
}
