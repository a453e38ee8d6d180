package com.bralerix.utils;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Before Android 4.4 the system has no color emoji font, so emojis are drawn from drawables.
     */
    public static boolean useDrawableEmoji() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * From Android 7.0 the system font draws the newer emojis, grouped in the eight newer
     * categories (smileys and people, animals and nature, food, activity, travel, objects, symbols,
     * flags).
     */
    public static boolean supportsEmojiEight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
