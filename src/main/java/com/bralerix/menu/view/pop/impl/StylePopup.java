package com.bralerix.menu.view.pop.impl;

import android.content.Context;

import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.util.Arrays;
import java.util.List;

/**
 * The emoji style: the keyboard's own emoji ("Default") or the system's ("System").
 */
public class StylePopup extends OptionsPopup {
    private static final String[] STYLES = {"Default", "System"};

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    }

    @Override
    protected List<String> getOptions(Context context) {
        return Arrays.asList(STYLES);
    }

    @Override
    protected boolean isSelected(int index) {
        String style = settings().getEmojiStyle();
        return index == 0 ? KeyboardSettings.isDefaultStyle(style) : KeyboardSettings.isSystemStyle(style);
    }

    @Override
    protected void onOptionClick(Context context, int index) {
        settings().setEmojiStyle(STYLES[index]);
    }
}
