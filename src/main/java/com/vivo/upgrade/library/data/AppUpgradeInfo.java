/*
 * A plain holder filled through setters. Only newVerCode, newVerName and updateContent can be read
 * back, while level, packageName and apkSize show up only in toString.
 */
package com.vivo.upgrade.library.data;

/**
 * What a check tells the app about its newest version.
 */
public class AppUpgradeInfo {
    private int level;
    private String packageName;
    private int newVerCode;
    private String newVerName;
    /**
     * Size of the offered apk in bytes, as toString labels it.
     */
    private long apkSize;
    private String updateContent;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public void setNewVerName(String newVerName) {
        this.newVerName = newVerName;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    @Override
    public String toString() {
        // For example, a package "com.example.app" offered as version "2.0" with code 20, level 1
        // and 1048576 bytes prints as AppUpgradeInfo{com.example.app 2.0 (20), level 1, 1048576
        // bytes}; unset strings print as "null".
        return "AppUpgradeInfo{" + packageName + " " + newVerName + " (" + newVerCode + "), level " + level
                + ", " + apkSize + " bytes}";
    }
}
