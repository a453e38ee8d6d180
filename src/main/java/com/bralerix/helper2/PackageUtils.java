/*
 * Queries the PackageManager about installed apps and opens the system uninstall screen. Lookup
 * failures are absorbed: getAppLabel returns null, getVersionCode -1 and isPackageInstalled false,
 * while hasPackage catches only NameNotFoundException.
 */
package com.bralerix.helper2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class PackageUtils {
    public static void uninstallPackage(Context context, String packageName) {
        // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt, and the
        // removal itself is left to the user.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    public static String getAppLabel(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return null;

        String label = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0);
            label = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    public static int getVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 16384);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // With shouldLog false, Logger2.reportException does nothing, so a missing package
            // just yields -1.
            Logger2.logError(e, false);
        }
        return versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context
                    .getPackageManager();
            packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
        } catch (Exception e) {
        }
        // Any exception, not only a missing package, counts as not installed.
        return packageInfo != null;
    }

    public static boolean hasPackage(final Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            // Other exceptions, such as one from a null context, propagate to the caller instead
            // of giving false.
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
