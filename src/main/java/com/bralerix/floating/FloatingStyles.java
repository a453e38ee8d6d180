/*
 * Decides which floating keyboard style applies. The inputs are three FeatureFlags switches, the
 * stored per-orientation setting, screen orientation and the window modes reported by
 * ScreenLayoutHelper and ScreenHelper. Nothing is cached, so each call reads the current state.
 * getFloatStyle runs the checks in a fixed priority order and returns a code from 0 to 5, logging
 * the result.
 */
package com.bralerix.floating;

import android.content.Context;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.Logger;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * 定义所有浮动样式
 */
public class FloatingStyles {
    // 浮动
    public static boolean isFloatingEnabled() {
        // Styles 4 and 5 are not part of this check, so getFloatStyle can return 4 or 5 while this
        // returns false.
        return isFloatingWindowSupported()
                || isFloatModeActive()
                || isFloatingSplitSupported();
    }

    public static boolean isFloatModeActive() {
        if (!isFloatFeatureEnabled()) {
            return false;
        }
        // With the large-screen flag on, the stored setting is ignored and the answer follows
        // whether multi-window is active.
        if (isLargeScreenFlag()) {
            return ScreenLayoutHelper.isMultiWindowActive();
        }
        return isSettingFloatEnabled();
    }

    // 按当前方向读取设置项
    public static boolean isSettingFloatEnabled() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // The portrait flag picks which orientation's stored value is read, so portrait and
        // landscape can differ.
        return settings.isFloatingMode(KeyboardUtils.isPortrait(AppContext.getContext()));
    }

    public static boolean isFloatingWindowSupported() {
        if (!isFloatSettingAvailable()) {
            return false;
        }
        Context context = AppContext.getContext();
        // Needs a context, landscape, and game mode active together; a null context gives false.
        if (context != null && KeyboardUtils.isLandscape(context)
                && ScreenHelper.isGameModeActive(context)) {
            return true;
        }
        return false;
    }

    public static boolean isFloatingSplitSupported() {
        if (!isFloatSettingAvailable()) {
            return false;
        }
        Context context = AppContext.getContext();
        // Same shape as the game-mode check, but keyed on freeform being enabled instead.
        if (context != null && KeyboardUtils.isLandscape(context)
                && ScreenHelper.isFreeformEnabled(context)) {
            return true;
        }
        return false;
    }

    public static boolean isFloatStyleFour() {
        if (!isLargeScreenFlag()) {
            return false;
        }
        return ScreenLayoutHelper.isSplitMode();
    }

    public static boolean isFloatStyleFive() {
        if (!isLargeScreenFlag()) {
            return false;
        }
        return ScreenLayoutHelper.isFreeformMode();
    }

    public static boolean isFloatAnyStyle() {
        return isFloatingWindowSupported() || isFloatingSplitSupported();
    }

    public static boolean isFloatFeatureEnabled() {
        return FeatureFlags.floatStyleEnabled;
    }

    public static boolean isFloatSettingAvailable() {
        return FeatureFlags.floatStyleAvailable;
    }

    public static boolean isLargeScreenFlag() {
        return FeatureFlags.floatOnLargeScreen;
    }

    public static int getFloatStyle() {
        int newFloatStyle;
        // The order sets priority. For example, landscape with both freeform and game mode active
        // returns 3 because the split check runs first; large screen in freeform mode with neither
        // landscape route returns 5 before split mode is tried; nothing matching gives 0.
        if (isFloatingSplitSupported()) {
            newFloatStyle = 3;
        } else if (isFloatingWindowSupported()) {
            newFloatStyle = 2;
        } else if (isFloatStyleFive()) {
            newFloatStyle = 5;
        } else if (isFloatStyleFour()) {
            newFloatStyle = 4;
        } else if (isFloatModeActive()) {
            newFloatStyle = 1;
        } else newFloatStyle = 0;
        Logger.debug("newFloatStyle: " + newFloatStyle);
        return newFloatStyle;
    }
}
