package com.bralerix.subtype;

import com.bralerix.inputmethod.keyboard.KeyboardSetup;

/**
 * Switches the keyboard to another language.
 */
public class LanguageSwitchManager {
    private static final LanguageSwitchManager INSTANCE = new LanguageSwitchManager();

    private LanguageSwitchManager() {
    }

    public static LanguageSwitchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the subtype current and drops the laid-out keyboard, so the next one is built for the
     * new language; the input engines follow at the next input start.
     */
    public void switchSubtype(InputSubtype subtype) {
        LanguageDataManager manager = LanguageDataManager.getInstance();
        if (!subtype.equals(manager.getCurrentSubtype())) {
            manager.setCurrentSubtype(subtype);
        }
        KeyboardSetup.reset();
    }
}
