package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The resources changed (another locale): the values read from them before are read again.
     */
    public static void reload(Resources res) {
        synchronized (KeyboardUtils.sDeviceOverrideValueMap) {
            KeyboardUtils.sDeviceOverrideValueMap.clear();
        }
    }
}
