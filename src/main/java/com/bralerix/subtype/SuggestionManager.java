package com.bralerix.subtype;

import android.os.Build;
import android.os.LocaleList;
import android.view.inputmethod.EditorInfo;

/**
 * Follows the language an editor asks to be typed in: when the editor names languages (its hint
 * locales) and one of them is among the enabled keyboard languages, that one becomes current.
 */
public class SuggestionManager {
    private static final SuggestionManager INSTANCE = new SuggestionManager();

    private SuggestionManager() {
    }

    public static SuggestionManager getInstance() {
        return INSTANCE;
    }

    public void onStartInput(EditorInfo editorInfo) {
        if (editorInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        LocaleList hintLocales = editorInfo.hintLocales;
        if (hintLocales == null) {
            return;
        }
        LanguageDataManager languages = LanguageDataManager.getInstance();
        for (int i = 0; i < hintLocales.size(); i++) {
            InputSubtype subtype = languages.findByLocale(hintLocales.get(i).toString());
            if (subtype != null && languages.getActiveSubtypes().contains(subtype)) {
                if (!subtype.equals(languages.getCurrentSubtype())) {
                    languages.setCurrentSubtype(subtype);
                }
                return;
            }
        }
    }
}
