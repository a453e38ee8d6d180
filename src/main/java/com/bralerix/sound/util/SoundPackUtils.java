package com.bralerix.sound.util;

import android.text.TextUtils;

/**
 * Sound packs are published under the same two package families as theme and emoji packs.
 */
public final class SoundPackUtils {
    private SoundPackUtils() {
    }

    public static boolean isSoundPackage(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && (packageName.startsWith("com.ikeyboard.sound.")
                || packageName.startsWith("com.emoji.ikeyboard.sound."));
    }
}
