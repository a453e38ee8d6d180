/*
 * Keeps an in-memory list of installed theme package names and keeps it current as packages are
 * added or removed. Added packages pass the theme feature flag, ThemeUtils.isThemePackage, a
 * duplicate check that also matches the same theme under the other known prefix, and an exclusion
 * prefix. Removals drop the exact name. After each change event the ThemeManager is asked to
 * refresh its themes.
 */
package com.bralerix.helper;

import android.text.TextUtils;

import com.common.config.FeatureFlags;
import com.bralerix.keyboardtheme.ThemeLoader;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.task.PackageScanner;

import java.util.ArrayList;

public class ThemePackageTracker
        implements PackageChangeListener {
    private static ThemePackageTracker instance = null;
    private PackageScanner.ScanState currentState = PackageScanner.ScanState.NONE;
    /**
     * Holds no duplicates and no names with the excluded prefix, because both adding paths filter
     * them out.
     */
    private ArrayList<String> themePackages = new ArrayList();

    private ThemePackageTracker() {
    }

    public static synchronized ThemePackageTracker getInstance() {
        if (instance == null) {
            instance = new ThemePackageTracker();
        }
        return instance;
    }

    // Also matches the same theme published under the other known package prefix
    private boolean isThemePackageInstalled(String packageName) {
        boolean installed = true;
        if (!this.themePackages.contains(packageName)) {
            // The theme is the last dot-separated segment; "a.b.blue" is treated as installed if
            // either prefixed form ending in ".blue" is listed. A name that splits into nothing
            // counts as not installed.
            String[] parts = packageName.split("\\.");
            if (parts != null && parts.length >= 1) {
                String suffix = parts[parts.length - 1];
                String emojiThemePackage = "com.emoji.ikeyboard.theme." + suffix;
                String themePackage = "com.ikeyboard.theme." + suffix;
                if (this.themePackages.contains(emojiThemePackage) || this.themePackages.contains(themePackage)) {
                    return installed;
                }
            }

            installed = false;
        }

        return installed;
    }

    /**
     * Ignored when themes are off, the name is null or empty, the theme is already listed under
     * either prefix, or the name has the excluded prefix.
     */
    public void addThemePackage(String packageName) {
        if (FeatureFlags.THEME_ENABLED) {
            if (!TextUtils.isEmpty(packageName)) {
                if (!this.isThemePackageInstalled(packageName)) {
                    if (!packageName.startsWith("com.ikeyboard.theme.petal")) {
                        this.themePackages.add(packageName);
                    }
                }
            }
        }
    }

    /**
     * Returns null while a scan is in progress; otherwise a shallow copy, so callers cannot change
     * the tracked list.
     */
    public ArrayList<String> getInstalledThemePackages() {
        return this.currentState == PackageScanner.ScanState.SCANNING ? null : (ArrayList) this.themePackages.clone();
    }

    @Override
    public void onPackageChanged(String action, String packageName) {
        if (FeatureFlags.THEME_ENABLED) {
            // Additions must also pass ThemeUtils.isThemePackage, which addThemePackage does not
            // check.
            if ("android.intent.action.PACKAGE_ADDED".equals(action) && packageName != null && ThemeUtils.isThemePackage(packageName)) {
                if (!this.isThemePackageInstalled(packageName)) {
                    if (!packageName.startsWith("com.ikeyboard.theme.petal")) {
                        this.themePackages.add(packageName);
                    }
                }
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                // Removal needs an exact name match; the same theme listed under the other prefix
                // stays.
                this.themePackages.remove(packageName);
            }

            // Runs after every event while themes are on, including actions that changed nothing.
            ThemeManager.getInstance().refreshThemes((ThemeLoader.ThemeCallback) null);
        }

    }
}
