package com.bralerix.modularization;

import android.content.Context;
import android.graphics.Typeface;

import com.common.config.FeatureFlags;

/**
 * The theme module's part in fonts: the typeface that the current theme brings (a theme pack's
 * font), null while the theme brings none.
 */
public class Theme {

    private static Theme instance;

    private Typeface themeFontType;

    public static boolean isSupport() {
        return FeatureFlags.THEME_ENABLED;
    }

    public static synchronized Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    /**
     * The name under which the app of the given package context shows.
     */
    public static String getAppName(Context packageContext) {
        return String.valueOf(packageContext.getApplicationInfo().loadLabel(packageContext.getPackageManager()));
    }

    public Typeface getThemeFontType() {
        return themeFontType;
    }

    public void setThemeFontType(Typeface typeface) {
        this.themeFontType = typeface;
    }
}
