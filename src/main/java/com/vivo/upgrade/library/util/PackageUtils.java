/*
 * Launches the system package installer for a downloaded APK through an ACTION_VIEW intent,
 * choosing a content or file URI by Android version.
 */
package com.vivo.upgrade.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.provider.FileProvider;

import java.io.File;

/**
 * 应用包安装相关功能
 *
 */

public final class PackageUtils {

    /**
     * Returns false without starting anything unless the path is an existing, nonempty regular
     * file; otherwise returns true once startActivity is called.
     */
    public static boolean startInstallActivity(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        Uri uri;
        // From Android N a content URI from the "<package>.upgrade" authority is used and read
        // permission granted; if getUriForFile fails, the same authority is joined with the
        // absolute path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName()+ ".upgrade", file);
            } catch (Exception e) {
                Logger.error("Upgrade.PackageUtils", "FileProvider.getUriForFile error, manual construct uri");
                StringBuilder tmpStr = new StringBuilder();
                tmpStr.append("content://").append(context.getPackageName()).append(".upgrade").append(apkPath);
                uri = Uri.parse(tmpStr.toString());
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + apkPath);
        }
        Logger.info("Upgrade.PackageUtils", "Uri: " + uri);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because the given context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is added only when the region isn't open.
        if (!ExtendUtil.isRegionOpen()) {
            intent.putExtra("installDir", true);
        }
        context.startActivity(intent);
        return true;
    }
}
