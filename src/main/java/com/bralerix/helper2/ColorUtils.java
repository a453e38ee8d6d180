package com.bralerix.helper2;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Colours derived from the current keyboard theme.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static ColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Icons beside text are drawn in the text's colour at 60% opacity.
     */
    public static int toIconColor(int textColor) {
        return Color.argb(Color.alpha(textColor) * 3 / 5, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
    }

    /**
     * The accent (selected tab, indicator line) is the tint colour made opaque.
     */
    public static int getAccentColor(int tintColor) {
        return tintColor | 0xFF000000;
    }

    /**
     * Draws the texts and icons inside the view in the theme's text colour.
     */
    public static void applyColor(View view) {
        if (view == null) {
            return;
        }
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        if (color != 0) {
            tint(view, color);
        }
    }

    public static void applyTheme(View view) {
        applyColor(view);
    }

    private static void tint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(createColorFilter(toIconColor(color)));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Popup header icons are left out in landscape, where the keyboard has little height.
     */
    public static boolean isIconHidden() {
        return !ScreenUtils.isPortrait(AppContext.getContext());
    }

    /**
     * The device configuration picks the dedicated close icon for the suggestion boards.
     */
    public static boolean useSuggestionCloseIcon() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_use_suggestion_close_icon", false);
    }
}
