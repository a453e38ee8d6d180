package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.bralerix.screen.layout.ScreenLayoutHelper;

import java.util.HashMap;

public final class KeyboardUtils {
    /**
     * The build fields a device override may test, as key and value pairs.
     */
    public static final String[] BUILD_KEYS_AND_VALUES = {
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "MANUFACTURER", Build.MANUFACTURER,
    };
    public static final HashMap<String, String> sBuildKeyValues = new HashMap<>();
    public static final String sBuildKeyValuesDebugString;
    /**
     * The override found for each resource array, by resource name.
     */
    public static final HashMap<String, String> sDeviceOverrideValueMap = new HashMap<>();

    static {
        StringBuilder debug = new StringBuilder();
        for (int i = 0; i < BUILD_KEYS_AND_VALUES.length; i += 2) {
            sBuildKeyValues.put(BUILD_KEYS_AND_VALUES[i], BUILD_KEYS_AND_VALUES[i + 1]);
            debug.append(BUILD_KEYS_AND_VALUES[i]).append('=').append(BUILD_KEYS_AND_VALUES[i + 1])
                    .append(';');
        }
        sBuildKeyValuesDebugString = debug.toString();
    }

    private KeyboardUtils() {
    }

    /**
     * The docked keyboard spans the screen's width.
     */
    public static int getDefaultKeyboardWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getKeyboardWidth(Resources res) {
        return getDefaultKeyboardWidth(res);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isNavigationBarShown(Context context) {
        return ScreenLayoutHelper.hasNavigationBar();
    }

    /**
     * Whether the storage permission is asked for at run time (Android 6 and later).
     */
    public static boolean canRequestStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The keyboard runs edge to edge: the screen has room for a notch, but the keyboard is not
     * laid out around one, so it has no side padding.
     */
    public static boolean isFullWidthLayout(Context context) {
        return (com.bralerix.floating.ScreenHelper.isEarPhoneSupported() || ScreenLayoutHelper.isEarPhoneSupported())
                && !isEarPhoneMode(context);
    }

    /**
     * The keyboard's sides are laid out around the notch and the navigation keys, which take one
     * side of it.
     */
    public static boolean isSideNavigationLayout(Context context) {
        return isEarPhoneMode(context);
    }

    /**
     * The input view has the floating styles' bar below the keyboard.
     */
    public static boolean hasBottomBar(Context context) {
        return com.bralerix.floating.InputViewManager.getInstance().hasBottomBar();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The screen has a notch ("ear"), which the keyboard's padding leaves room for.
     */
    public static boolean isEarPhoneMode(Context context) {
        return com.bralerix.helper2.ScreenUtils.hasNotch();
    }

    /**
     * The keyboard floats instead of being docked.
     */
    public static boolean isFloatingMode(Context context) {
        return com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode.getInstance().isActive();
    }

    /**
     * Each item of the array is "conditions,value". The conditions are "KEY=regex" pairs joined
     * by ':' tested against the build fields, and an empty condition is the default. The value of
     * the first item whose conditions all hold is returned, and kept for the next call.
     */
    public static String getDeviceOverrideValue(Resources res, int overrideResId) {
        final String key = res.getResourceEntryName(overrideResId);
        synchronized (sDeviceOverrideValueMap) {
            if (sDeviceOverrideValueMap.containsKey(key)) {
                return sDeviceOverrideValueMap.get(key);
            }
            String overrideValue = null;
            String defaultValue = null;
            for (String item : res.getStringArray(overrideResId)) {
                int comma = item.lastIndexOf(',');
                if (comma < 0) {
                    continue;
                }
                String condition = item.substring(0, comma);
                String value = item.substring(comma + 1);
                if (TextUtils.isEmpty(condition)) {
                    if (defaultValue == null) {
                        defaultValue = value;
                    }
                } else if (overrideValue == null && matches(condition)) {
                    overrideValue = value;
                }
            }
            String result = overrideValue != null ? overrideValue : defaultValue;
            sDeviceOverrideValueMap.put(key, result);
            return result;
        }
    }

    private static boolean matches(String condition) {
        for (String pair : condition.split(":")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                return false;
            }
            String actual = sBuildKeyValues.get(pair.substring(0, equals));
            if (actual == null || !actual.matches(pair.substring(equals + 1))) {
                return false;
            }
        }
        return true;
    }
}
