package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /**
     * The locale's string form, such as "en_US"; without a locale, that of the resources.
     */
    public static String getLocaleString(Resources res, Locale locale) {
        Locale current = locale != null ? locale : res.getConfiguration().locale;
        return current.toString();
    }
}
