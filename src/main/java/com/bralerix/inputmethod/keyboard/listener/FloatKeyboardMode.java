package com.bralerix.inputmethod.keyboard.listener;

import android.content.Context;
import android.content.res.Configuration;

import com.bralerix.application.AppContext;

/**
 * The keyboard's display state: its float mode (0 docked) and the locale the input engines were
 * last set up for.
 */
public class FloatKeyboardMode {
    private static final FloatKeyboardMode INSTANCE = new FloatKeyboardMode();

    private String locale = "";
    private String lastResourceLocale = "";
    private int mode;

    private FloatKeyboardMode() {
    }

    public static FloatKeyboardMode getInstance() {
        return INSTANCE;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale == null ? "" : locale;
    }

    /**
     * The system locale the app's resources were last reloaded for.
     */
    public String getLastResourceLocale() {
        return lastResourceLocale;
    }

    public void setLastResourceLocale(String locale) {
        this.lastResourceLocale = locale == null ? "" : locale;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isActive() {
        return mode != 0;
    }

    /**
     * The orientation of the current configuration (Configuration.ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE).
     */
    public int getOrientation() {
        Context context = AppContext.get();
        return context == null ? Configuration.ORIENTATION_UNDEFINED
                : context.getResources().getConfiguration().orientation;
    }
}
