package com.bralerix.subtype;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.Locale;

/**
 * A language the keyboard types, named by its locale ("en_US", "hi"). Two subtypes are the same
 * when their locales are.
 */
public class InputSubtype {
    private final String locale;

    public InputSubtype(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The language code, the locale without its region: "en" for "en_US".
     */
    public String getLanguage() {
        return toLocale().getLanguage();
    }

    public Locale toLocale() {
        String[] parts = locale.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /**
     * The language's name in that language, such as "English (United States)" or "हिन्दी".
     */
    public String getDisplayName() {
        Locale l = toLocale();
        String name = l.getDisplayName(l);
        return TextUtils.isEmpty(name) ? locale : name.substring(0, 1).toUpperCase(l) + name.substring(1);
    }

    /**
     * The display name if it fits the width; otherwise the language's name without the region;
     * otherwise the language code.
     */
    public String fitToWidth(int width, Paint paint) {
        String name = getDisplayName();
        if (paint.measureText(name) <= width) {
            return name;
        }
        Locale l = toLocale();
        String language = l.getDisplayLanguage(l);
        if (!TextUtils.isEmpty(language) && paint.measureText(language) <= width) {
            return language.substring(0, 1).toUpperCase(l) + language.substring(1);
        }
        return l.getLanguage().toUpperCase(l);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InputSubtype && TextUtils.equals(locale, ((InputSubtype) o).locale);
    }

    @Override
    public int hashCode() {
        return locale == null ? 0 : locale.hashCode();
    }

    @Override
    public String toString() {
        return locale;
    }
}
