/*
 * Picks the bitmap pool's byte budget as the smaller of two limits: a share of the app's memory
 * class and a few full screens of ARGB_8888 pixels. The result is fixed when the object is
 * constructed.
 */
package com.bralerix.bitmappool;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class MemorySizeCalculator {

    /**
     * Four screens' worth before Android O, one from O on.
     */
    static final int SCREEN_MULTIPLIER = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 4 : 1;

    private final int cacheSize;

    public MemorySizeCalculator(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryCacheSizeBytes = calculateCacheSize(am,
                0.4f,
                0.33f);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        // Four bytes per pixel: a 1080x1920 screen gives 8,294,400 bytes on O+ and 33,177,600
        // before it.
        final int targetBytes = Math.round(screenWidth * screenHeight * 4 * SCREEN_MULTIPLIER);

        // The cache is the smaller limit; with a 256 MB memory class (about 107,374,182 bytes at
        // 0.4), a 1080x1920 screen on O+ yields 8,294,400.
        if (targetBytes <= memoryCacheSizeBytes) {
            cacheSize = targetBytes;
        } else {
            cacheSize = memoryCacheSizeBytes;
        }
    }

    private int calculateCacheSize(ActivityManager am,
                                   float cacheMultiplier,
                                   float lowMemoryMultiplier) {
        // Memory class is in megabytes, so it is turned into bytes and scaled by 0.33 on low-RAM
        // devices or 0.4 otherwise.
        return Math.round(am.getMemoryClass() * 1024 * 1024
                * (isLowMemoryDevice(am) ? lowMemoryMultiplier : cacheMultiplier));
    }

    private boolean isLowMemoryDevice(ActivityManager am) {
        // Before KitKat isLowRamDevice is not available, so those devices always get the smaller
        // share.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? am.isLowRamDevice() : true;
    }

    public int getCacheSize() {
        return cacheSize;
    }

}
