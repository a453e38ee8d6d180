package com.android.inputmethod.latin.utils;

import com.bralerix.inputmethod.keyboard.KeyboardSetup;

public final class KeyboardCacheUtils {
    private KeyboardCacheUtils() {
    }

    /**
     * Drops the laid-out keyboard, so it is laid out again for the new size.
     */
    public static void clear() {
        KeyboardSetup.reset();
    }
}
