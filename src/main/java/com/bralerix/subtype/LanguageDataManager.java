package com.bralerix.subtype;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.helper.SelectedSubtypes;
import com.bralerix.helper2.PrefUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard's languages: all it offers (the array resource subtype_locales), the ones the user
 * turned on, in order, and the current one. The choices are kept in the preferences.
 */
public class LanguageDataManager {
    /**
     * At most this many languages can be turned on.
     */
    public static final int MAX_ACTIVE_LANGUAGES = 5;

    private static final String PREF_ACTIVE = "pref_active_subtypes";
    private static final String PREF_CURRENT = "pref_current_subtype";

    private static LanguageDataManager instance;

    private final Context context;
    private final List<InputSubtype> available = new ArrayList<>();
    private final List<InputSubtype> active = new ArrayList<>();
    private InputSubtype current;

    private LanguageDataManager(Context context) {
        this.context = context;
        for (String locale : context.getResources().getStringArray(R.array.subtype_locales)) {
            available.add(new InputSubtype(locale));
        }
        for (String locale : PrefUtils.getString(context, PREF_ACTIVE, "").split(",")) {
            InputSubtype subtype = findByLocale(locale);
            if (subtype != null && !active.contains(subtype)) {
                active.add(subtype);
            }
        }
        if (active.isEmpty() && !available.isEmpty()) {
            InputSubtype system = findByLocale(Locale.getDefault().toString());
            if (system == null) {
                system = findByLanguage(Locale.getDefault().toString());
            }
            active.add(system != null ? system : available.get(0));
        }
        current = findByLocale(PrefUtils.getString(context, PREF_CURRENT, ""));
        if (current == null && !active.isEmpty()) {
            current = active.get(0);
        }
    }

    public static synchronized LanguageDataManager getInstance() {
        if (instance == null) {
            instance = new LanguageDataManager(AppContext.getContext());
        }
        return instance;
    }

    /**
     * The language data could be read; it is read now if it was not yet.
     */
    public static synchronized boolean isLoaded() {
        if (instance == null && AppContext.getContext() != null) {
            getInstance();
        }
        return instance != null;
    }

    /**
     * Another language can be picked: the turned-on and the picked ones stay under the maximum.
     */
    public static boolean canSelectMore() {
        return getInstance().active.size() + SelectedSubtypes.getInstance().getSubtypes().size() < MAX_ACTIVE_LANGUAGES;
    }

    public synchronized List<InputSubtype> getAvailableSubtypes() {
        return new ArrayList<>(available);
    }

    /**
     * Turns the subtype on or off. The last language on stays on, and no more than
     * MAX_ACTIVE_LANGUAGES are on; the current one moves to the first that stays on. Returns
     * whether the subtype is on afterwards.
     */
    public synchronized boolean setSubtypeActive(InputSubtype subtype, boolean on) {
        if (on && !active.contains(subtype) && active.size() < MAX_ACTIVE_LANGUAGES) {
            active.add(subtype);
        } else if (!on && active.contains(subtype) && active.size() > 1) {
            active.remove(subtype);
            if (subtype.equals(current)) {
                current = active.get(0);
                PrefUtils.putString(context, PREF_CURRENT, current.getLocale());
            }
        }
        PrefUtils.putString(context, PREF_ACTIVE, TextUtils.join(",", getActiveLocales()));
        return active.contains(subtype);
    }

    public synchronized List<InputSubtype> getEnabledLanguages() {
        return new ArrayList<>(active);
    }

    public Collection<InputSubtype> getActiveSubtypes() {
        return getEnabledLanguages();
    }

    public synchronized Collection<String> getActiveLocales() {
        List<String> locales = new ArrayList<>();
        for (InputSubtype subtype : active) {
            locales.add(subtype.getLocale());
        }
        return locales;
    }

    public synchronized InputSubtype getCurrentSubtype() {
        return current;
    }

    /**
     * Makes the subtype the current one, turning it on when it is not yet.
     */
    public synchronized void setCurrentSubtype(InputSubtype subtype) {
        if (subtype == null) {
            return;
        }
        current = subtype;
        if (!active.contains(subtype)) {
            active.add(subtype);
            PrefUtils.putString(context, PREF_ACTIVE, TextUtils.join(",", getActiveLocales()));
        }
        PrefUtils.putString(context, PREF_CURRENT, subtype.getLocale());
    }

    /**
     * The offered subtype of exactly this locale ("en_US"), or null.
     */
    public synchronized InputSubtype findByLocale(String locale) {
        for (InputSubtype subtype : available) {
            if (TextUtils.equals(subtype.getLocale(), locale)) {
                return subtype;
            }
        }
        return null;
    }

    /**
     * The first offered subtype of the locale's language ("en" of "en_GB"), or null.
     */
    public synchronized InputSubtype findByLanguage(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return null;
        }
        String language = locale.split("_", 2)[0];
        for (InputSubtype subtype : available) {
            if (subtype.getLocale().split("_", 2)[0].equals(language)) {
                return subtype;
            }
        }
        return null;
    }
}
