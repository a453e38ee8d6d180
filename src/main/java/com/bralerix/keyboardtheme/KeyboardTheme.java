package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;

import com.bralerix.application.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A keyboard theme: colours, drawables, key icons and values by attribute name.
 * <p>
 * The public lookups (getColorValue, getIntValue, getDrawableByName, getDrawableById, ...) hand on
 * to the hooks that a built-in theme implements from its style (resolveIntAttr, getIntAttrOrZero,
 * getDrawableAttr, getKeyDrawable, ...). A theme overrides whichever set suits it. Those hooks in
 * turn ask fallbackTheme, the built-in theme (getThemeStyle) that supplies what this theme lacks.
 */
public abstract class KeyboardTheme {

    protected Context context;
    protected final Map<String, Object> attributes = new HashMap<>();
    protected final SparseArray<Drawable> keyDrawables = new SparseArray<>();
    protected KeyboardTheme fallbackTheme;
    /**
     * The built-in style this theme is made of, 0 for none.
     */
    protected final int styleRes;

    private Uri soundUri;
    private boolean soundLoaded = false;

    public KeyboardTheme() {
        this(0);
    }

    public KeyboardTheme(int styleRes) {
        this.styleRes = styleRes;
        this.context = AppContext.getContext();
    }

    /**
     * Called once the theme's own resources are in place.
     */
    public void initTheme() {
        fallbackTheme = getThemeStyle();
    }

    public String getName() {
        return getThemeName();
    }

    public String getThemeId() {
        return getPackageId();
    }

    public int getType() {
        return getThemeType();
    }

    public Drawable getIcon() {
        return getPreviewDrawable();
    }

    /**
     * A theme may bring its own key sound, the Uri "keyboardKeySound".
     */
    public boolean hasSound() {
        if (!soundLoaded) {
            soundUri = getUriByName("keyboardKeySound");
            soundLoaded = true;
        }
        return soundUri != null;
    }

    public void releaseSound() {
        soundUri = null;
        soundLoaded = false;
    }

    protected String getThemeName() {
        return getAppName();
    }

    /**
     * The name of the app that brings the theme; a built-in theme has none.
     */
    protected String getAppName() {
        return null;
    }

    public KeyboardTheme getThemeStyle() {
        return self();
    }

    /**
     * The built-in theme this theme is made of: the one of styleRes, else the theme itself.
     */
    public KeyboardTheme self() {
        return styleRes != 0 ? ThemeManager.getInstance().getInnerTheme(styleRes) : this;
    }

    // ---- the public lookups ----

    public int getColorValue(String name, int defValue) {
        return resolveIntAttr(name, defValue);
    }

    public int getIntValue(String name) {
        return getIntAttrOrZero(name);
    }

    public int getIntValueOrDefault(String name, int defaultValue) {
        return getIntAttrOr(name, defaultValue);
    }

    public ColorStateList getColorStateListByName(String name) {
        return getColorAttr(name);
    }

    public Drawable getDrawableByName(String name) {
        return getDrawableAttr(name);
    }

    public Uri getUriByName(String name) {
        return getUriAttr(name);
    }

    public Drawable getDrawableById(int keyCode) {
        return getKeyDrawable(keyCode);
    }

    /**
     * 1 for themes that suit the default layout, 2 for the flat layout.
     */
    protected int getKeyboardLayoutType() {
        return getKeyboardStyle();
    }

    /**
     * 1 built-in, 5 theme pack; custom themes give their own kind.
     */
    protected int getThemeType() {
        return getLayoutType();
    }

    protected String getPackageId() {
        return getThemeKey();
    }

    public void release() {
        reset();
    }

    // ---- the hooks, by default from fallbackTheme ----

    protected int getLayoutType() {
        return fallbackTheme.getThemeType();
    }

    public int resolveIntAttr(String name, int defaultValue) {
        return fallbackTheme.getColorValue(name, defaultValue);
    }

    public Drawable getKeyDrawable(int code) {
        return fallbackTheme.getDrawableById(code);
    }

    public Drawable getDrawableAttr(String name) {
        return fallbackTheme.getDrawableByName(name);
    }

    public int getIntAttrOrZero(String name) {
        return fallbackTheme.getIntValue(name);
    }

    public int getIntAttrOr(String name, int defaultValue) {
        return fallbackTheme.getIntValueOrDefault(name, defaultValue);
    }

    public ColorStateList getColorAttr(String name) {
        return fallbackTheme.getColorStateListByName(name);
    }

    public Uri getUriAttr(String name) {
        return fallbackTheme.getUriByName(name);
    }

    protected String getThemeKey() {
        return getThemeName();
    }

    protected int getKeyboardStyle() {
        return fallbackTheme.getKeyboardLayoutType();
    }

    protected Drawable getPreviewDrawable() {
        return fallbackTheme.getPreviewDrawable();
    }

    /**
     * Drops what the theme has loaded, so the next use loads it again.
     */
    public void reset() {
        attributes.clear();
        keyDrawables.clear();
        releaseSound();
    }
}
