package com.vivo.upgrade.library.util;

import android.os.Environment;

/**
 * State of the external storage that holds downloaded apks.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
