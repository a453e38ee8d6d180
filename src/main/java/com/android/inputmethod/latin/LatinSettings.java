package com.android.inputmethod.latin;

import com.bralerix.subtype.LanguageDataManager;

/**
 * Settings of the keyboard as a whole.
 */
public class LatinSettings {

    /**
     * The keyboard has its languages: the language data is there and at least one is on.
     */
    public static boolean isLanguageConfigured() {
        return LanguageDataManager.isLoaded()
                && !LanguageDataManager.getInstance().getEnabledLanguages().isEmpty();
    }
}
