package com.bralerix.receiver;

/**
 * Told when an app package is installed or removed.
 */
public interface PackageChangeListener {
    /**
     * @param action      Intent.ACTION_PACKAGE_ADDED or Intent.ACTION_PACKAGE_REMOVED
     * @param packageName the package's name
     */
    void onPackageChanged(String action, String packageName);
}
