package com.vivo.upgrade.library.core;

import android.content.Context;

import com.vivo.upgrade.library.core.config.SdkConfig;
import com.vivo.upgrade.library.util.ExtendUtil;

import java.io.File;

/**
 * Where downloaded apks are kept, and the device's region, both set by init once SdkConfig has the
 * context.
 */
public final class AppConfig {
    /**
     * The folder "upgrade" in the app's external files, or in its internal files when there is no
     * external storage. The FileProvider paths (xml/vivo_upgrade_file_paths) cover both.
     */
    public static String apkDir;
    private static String region = "";

    private AppConfig() {
    }

    public static void init() {
        Context context = SdkConfig.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        apkDir = new File(base != null ? base : context.getFilesDir(), "upgrade").getAbsolutePath();
        region = ExtendUtil.getRegion();
    }

    public static String getRegion() {
        return region;
    }

    /**
     * Downloads need the apk folder; it is made when missing.
     */
    public static boolean isDownloadAvailable() {
        if (apkDir == null) {
            return false;
        }
        File dir = new File(apkDir);
        return dir.isDirectory() || dir.mkdirs();
    }
}
