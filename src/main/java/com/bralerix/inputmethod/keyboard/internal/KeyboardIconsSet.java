/*
 * Loads each key icon from the resources once, keyed by its drawable id, and hands back the same
 * cached drawable on every later call for that id.
 */
package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Key icons by drawable resource id, each loaded once from the keyboard's resources.
 */
public class KeyboardIconsSet {
    private final Resources resources;
    private final SparseArray<Drawable> icons = new SparseArray<>();

    public KeyboardIconsSet(Resources resources) {
        this.resources = resources;
    }

    public Drawable getIconDrawable(int iconId) {
        Drawable icon = icons.get(iconId);
        if (icon == null) {
            // mutate keeps state changes made to the cached icon from reaching other drawables
            // loaded from the same resource.
            icon = resources.getDrawable(iconId).mutate();
            icons.put(iconId, icon);
        }
        return icon;
    }
}
