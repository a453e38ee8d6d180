/*
 * Lists the theme manager's themes as menu options, marks the current one and applies the tapped
 * one. getOptions refills the themes list, and isSelected and onOptionClick look up a theme by
 * position in that list, so getOptions must run before either of them.
 */
package com.bralerix.menu.view.pop.impl;

import android.content.Context;

import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in keyboard themes; a tap applies one and saves it as the user's choice.
 */
public class ThemePopup extends OptionsPopup {
    private final List<KeyboardTheme> themes = new ArrayList<>();

    @Override
    protected List<String> getOptions(Context context) {
        // The list is cleared before refilling so repeated calls add no duplicates and each
        // position still matches the returned names.
        themes.clear();
        themes.addAll(ThemeManager.getInstance().getThemeList());
        List<String> names = new ArrayList<>();
        for (KeyboardTheme theme : themes) {
            names.add(theme.getName());
        }
        return names;
    }

    @Override
    protected boolean isSelected(int index) {
        return ThemeManager.getInstance().isCurrentTheme(themes.get(index));
    }

    @Override
    protected void onOptionClick(Context context, int index) {
        ThemeManager.getInstance().applyTheme(themes.get(index), false);
        // After the theme is applied, a refresh event is posted on the default bus so listeners
        // redraw the keyboard.
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
    }
}
