/*
 * Helpers for region handling and extension APKs: reading Android system properties by reflection,
 * building the local path of a downloaded APK, testing whether the configured region is open, and
 * validating an APK file by package name or by MD5. The SystemProperties class is looked up once
 * when the class loads and is reused by every property read.
 */
package com.vivo.upgrade.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.UpgradeConstants;
import com.vivo.upgrade.library.core.AppConfig;
import com.vivo.upgrade.library.core.log.Logger;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 分区专用的工具类
 *
 */

public final class ExtendUtil {
    /**
     * Null when the class can't be found; getSystemProperty then hits a NullPointerException that
     * it catches, so every read returns its default.
     */
    private static Class systemPropertiesClass;

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            systemPropertiesClass = null;
        }
    }

    /**
     * 获取当前区域信息。
     *
     * @return 返回区域的字符串，默认返回""。
     */
    public static String getRegion() {
        // Falls back to the second property only when the first is empty; if both are unset the
        // result is "".
        String region = getSystemProperty("ro.product.country.region", "");
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("ro.product.customize.bbk", "");
        }
        return region;
    }

    /**
     * Yields apkDir/<own package>.apk when the extension is the app itself, else apkDir/<own
     * package>_<extension>.apk; e.g. own package "com.a" and extension "com.b" give
     * apkDir/com.a_com.b.apk.
     */
    public static String getExtendApkPath(Context context, String extendPkgName) {
        StringBuilder apkPath = new StringBuilder(AppConfig.apkDir);
        apkPath.append(File.separator);
        if (context.getPackageName().equals(extendPkgName)) {
            apkPath.append(context.getPackageName());
        } else {
            apkPath.append(context.getPackageName()).append("_").append(extendPkgName);
        }
        apkPath.append(".apk");
        return apkPath.toString();
    }

    public static String getSystemProperty(String property, String defaultValue) {
        try {
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, property, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 分区是否开启。
     */
    public static boolean isRegionOpen() {
        // AppConfig.getRegion is read twice; the result is true only if it equals one of the two
        // open constants.
        return (UpgradeConstants.DOMESTIC_OPEN.equals(AppConfig.getRegion()) || UpgradeConstants.EX_OPEN.equals(AppConfig.getRegion()));
    }

    public static boolean isSamePackageApk(Context context, String patchApkPath) {
        if (!TextUtils.isEmpty(patchApkPath) && new File(patchApkPath).exists()) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(patchApkPath, 0);
                // getPackageArchiveInfo can return null for an archive it can't parse; the
                // resulting exception is caught and logged, and the method answers false.
                return context.getPackageName().equals(pi.packageName);
            } catch (Exception e) {
                Logger.error(TAG, "parse package name error: " + e.getMessage());
            }
        } else {
            Logger.error(TAG, patchApkPath + " not exists.");
        }

        return false;
    }

    public static boolean checkFileMd5(String path, String fileMd5) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileMd5)) {
            if (!new File(path).exists()) {
                Logger.error(TAG, path + " not exists.");
            } else {
                String realFileMd5 = Md5Util.fileMd5ForPath(path);
                // A null MD5 from a failed read compares unequal, so the check fails instead of
                // throwing.
                return fileMd5.equals(realFileMd5);
            }
        }
        return false;
    }

    private static final String TAG = "ExtendUtil";
}
