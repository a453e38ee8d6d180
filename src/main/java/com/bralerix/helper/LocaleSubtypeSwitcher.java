/*
 * Reacts to a locale change by normalizing the new locale. If it differs from the last resource
 * locale recorded on FloatKeyboardMode, it records it, reloads resources, and moves the current
 * input subtype to one matching the new locale. The lookup tries an exact locale match first, then
 * a match by language.
 */
package com.bralerix.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.subtype.LanguageSwitchManager;

public class LocaleSubtypeSwitcher {

    public static void changeSubtypeByLocale(Context context, String changedLocale) {
        FloatKeyboardMode floatKeyboardMode = FloatKeyboardMode.getInstance();
        String localeString = UrlUtils.formatLocale(changedLocale);
        Logger.debug("changeSubtypeByLocaleChanged, localeString: " + localeString);
        Logger.debug("changeSubtypeByLocaleChanged, getLastResourceLocal: " + floatKeyboardMode.getLastResourceLocale());
        // Repeat calls with the same locale do nothing. Because the locale is recorded before the
        // lookups, a failed lookup is not retried for that same locale.
        if (!TextUtils.isEmpty(localeString) && !TextUtils.equals(localeString, floatKeyboardMode.getLastResourceLocale())) {
            floatKeyboardMode.setLastResourceLocale(localeString);
            ResourceUtils.reload(context.getResources());
            LanguageDataManager languageDataManager = LanguageDataManager.getInstance();
            InputSubtype subtypeByLocale = languageDataManager.findByLocale(localeString);
            if (subtypeByLocale != null) {
                Logger.debug("changeSubtypeByLocaleChanged, LocaleString localeSubtype: " + subtypeByLocale.getLocale());
            }
            InputSubtype currentSubtype = languageDataManager.getCurrentSubtype();
            if (currentSubtype != null) {
                Logger.debug("changeSubtypeByLocaleChanged, currentSubtype: " + currentSubtype.getLocale());
            }
            if (subtypeByLocale == null) {
                // The same normalized string is passed to the language lookup when no subtype
                // matches the locale exactly.
                subtypeByLocale = languageDataManager.findByLanguage(localeString);
                if (subtypeByLocale != null) {
                    Logger.debug("changeSubtypeByLocaleChanged, Lang localeSubtype: " + subtypeByLocale.getLocale());
                }
            }
            // The new locale is compared with the current subtype's locale, not the found one's.
            // Example: localeString "en_GB", found by language as "en_US", current "en_US" gives a
            // switch that re-applies the same subtype. Nothing switches when there is no current
            // subtype.
            if (subtypeByLocale != null && currentSubtype != null && !localeString.equals(currentSubtype.getLocale())) {
                Logger.debug("changeSubtypeByLocaleChanged, updateCurrentSubtype localeSubtype: " + subtypeByLocale.getLocale());
                // The stored current subtype is updated before the switch manager is told to
                // switch.
                languageDataManager.setCurrentSubtype(subtypeByLocale);
                LanguageSwitchManager.getInstance().switchSubtype(subtypeByLocale);
            }
        }
    }
}
