/*
 * Swaps the keyboard theme when floating mode is enabled. In game mode it applies the built-in
 * theme named "Game KB" and stores the previous theme's name in the preference
 * "pref_current_keyboard_theme". Outside game mode it reads that stored name to restore the
 * regular theme, then clears it. That preference is the only state the two branches share, so a
 * game-mode call must come first for a later call to have anything to restore.
 */
package com.bralerix.floating;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.builtin.InnerKeyboardTheme;

import java.util.List;

public class FloatKeyboardThemeSwitcher {
    public static void switchTheme(Context context, boolean fullScreen, boolean isGameMode) {
        if (!FloatingStyles.isSettingFloatEnabled()) {
            return;
        }
        Logger.d("FloatKeyboard switchTheme restarting: " + fullScreen);
        if (isGameMode) {
            // Skipping when "Game KB" is already current keeps the stored name pointing at the
            // theme used before game mode, instead of overwriting it with the game theme's own
            // name.
            if (!"Game KB".equals(ThemeManager.getInstance().getCurrentTheme().getName())) {
                Logger.d("ThemeManager.getInstance().getCurrentTheme().getName()" + ThemeManager.getInstance().getCurrentTheme().getName());
                List<InnerKeyboardTheme> themeList = ThemeManager.getInstance().getThemeList();
                for (int i = 0; i < themeList.size(); i++) {
                    InnerKeyboardTheme themeItem = themeList.get(i);
                    String themeName = themeItem.getName();
                    if ("Game KB".equals(themeName)) {
                        Logger.d("FloatKeyboard switch theme");
                        // The current theme is captured before applyTheme so that its name, not
                        // the game theme's, is passed to updateCurrentTheme and written to the
                        // preference.
                        KeyboardTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                        ThemeManager.getInstance().applyTheme(themeItem, true);
                        ThemeManager.getInstance().updateCurrentTheme(currentTheme);
                        PrefUtils.putString(context, "pref_current_keyboard_theme", currentTheme.getName());
                        Logger.d("currentTheme" + currentTheme.getName());
                    }
                }
            }
        } else {
            String currentKeyboardThemeName = PrefUtils.getString(context,  "pref_current_keyboard_theme", "");
            KeyboardTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            Logger.d("currentKeyboardThemeName" + currentKeyboardThemeName);
            Logger.d("currentTheme" + currentTheme.getName());
            // An empty stored name means nothing is pending. For example, stored "Blue" with
            // current "Game KB" passes this check: the state is reset, whatever current theme
            // resetThemeState leaves is applied again, and the name is cleared so the next call
            // does nothing.
            if (!TextUtils.isEmpty(currentKeyboardThemeName) && !currentKeyboardThemeName.equals(currentTheme.getName())) {
                ThemeManager.getInstance().resetThemeState(context);
                KeyboardTheme finalCurrentTheme = ThemeManager.getInstance().getCurrentTheme();
                ThemeManager.getInstance().applyTheme(finalCurrentTheme, true);
                PrefUtils.putString(context, "pref_current_keyboard_theme", "");
                Logger.d("Keyboard switch theme");
                Logger.d("currentTheme" + finalCurrentTheme.getName());
            }
        }
    }
}
