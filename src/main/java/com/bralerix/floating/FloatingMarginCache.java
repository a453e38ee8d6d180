/*
 * Stores the floating keyboard's left and bottom margins either in two static in-memory values or
 * directly in KeyboardSettings. FeatureFlags.useMarginCache is checked on every get and set.
 */
package com.bralerix.floating;

import android.content.Context;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;

/**
 * 浮动模式下边距缓存管理
 */
public class FloatingMarginCache {

    /**
     * -1 marks an empty slot that getMargin treats as unset.
     */
    private static int cachedLeftMargin = -1;
    private static int cachedBottomMargin = -1;
    private static boolean cacheEnabled = false;

    public static int getMargin(Context context, boolean isLeftMargin, boolean isPortrait) {
        if (FeatureFlags.useMarginCache) {
            // 优先使用缓存
            if (isLeftMargin && cachedLeftMargin != -1) {
                return cachedLeftMargin;
            } else if (!isLeftMargin && cachedBottomMargin != -1) {
                return cachedBottomMargin;
            }
            // An empty slot falls back to KeyboardSettings.getDefaultMargin rather than the saved
            // margin, so after clearCache the defaults come back.
            return KeyboardSettings.getDefaultMargin(context, isLeftMargin, isPortrait);
        } else {
            // 直接使用KeyboardSettings
            return KeyboardSettings.getMargin(context, isLeftMargin, isPortrait);
        }
    }

    /**
     * 清除边距缓存
     */
    public static void clearCache() {
        cachedLeftMargin = -1;
        cachedBottomMargin = -1;
    }

    /**
     * With the flag on, context and isPortrait go unused, so the last value written for a side
     * serves both orientations.
     */
    public static void setMargin(Context context, boolean isLeftMargin, boolean isPortrait, int value) {
        if (FeatureFlags.useMarginCache) {
            // 更新缓存
            if (isLeftMargin) {
                cachedLeftMargin = value;
            } else {
                cachedBottomMargin = value;
            }
        } else {
            // 直接保存到KeyboardSettings
            KeyboardSettings.setMargin(context, isLeftMargin, isPortrait, value);
        }
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
