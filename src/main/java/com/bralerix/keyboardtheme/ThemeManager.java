package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bralerix.application.AppContext;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.keyboardtheme.builtin.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.builtin.InnerThemeMapper;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.keyboardtheme.resources.ApkTheme;
import com.bralerix.modularization.Theme;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the keyboard's themes (built in, packs, custom) and which one is current. The user's
 * choice is kept in the preferences as "type:id"; applyTheme may also switch for a while without
 * changing that choice, which resetThemeState brings back.
 */
public class ThemeManager {
    private static final String PREF_THEME = "pref_keyboard_theme";
    private static final String PREF_CUSTOM_THEMES = "pref_custom_themes";
    private static final int DEFAULT_STYLE = R.style.KeyboardTheme_GORGEOUS;

    private static volatile ThemeManager instance;

    private final SparseArray<InnerKeyboardTheme> innerThemes = new SparseArray<>();
    private final List<ApkTheme> apkThemes = new ArrayList<>();
    private List<CustomTheme> customThemes;
    private KeyboardTheme currentTheme;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String idOf(KeyboardTheme theme) {
        return theme.getType() + ":" + theme.getThemeId();
    }

    public synchronized InnerKeyboardTheme getInnerTheme(int styleRes) {
        InnerKeyboardTheme theme = innerThemes.get(styleRes);
        if (theme == null) {
            theme = new InnerKeyboardTheme(styleRes);
            theme.initTheme();
            innerThemes.put(styleRes, theme);
        }
        theme.loadStyleAttributes();
        return theme;
    }

    public List<InnerKeyboardTheme> getThemeList() {
        List<InnerKeyboardTheme> themes = new ArrayList<>();
        for (String name : InnerThemeMapper.themeNames) {
            themes.add(getInnerTheme(InnerThemeMapper.styleForName(name)));
        }
        return themes;
    }

    public synchronized KeyboardTheme getCurrentTheme() {
        if (currentTheme == null) {
            resetThemeState(AppContext.getContext());
        }
        return currentTheme;
    }

    /**
     * Makes the user's saved choice current again; the default theme when it is gone.
     */
    public synchronized void resetThemeState(Context context) {
        currentTheme = findTheme(prefs(context).getString(PREF_THEME, null));
        if (currentTheme == null) {
            currentTheme = getInnerTheme(DEFAULT_STYLE);
        }
    }

    private KeyboardTheme findTheme(String savedId) {
        if (TextUtils.isEmpty(savedId) || savedId.indexOf(':') < 0) {
            return null;
        }
        String id = savedId.substring(savedId.indexOf(':') + 1);
        for (InnerKeyboardTheme theme : getThemeList()) {
            if (savedId.equals(idOf(theme))) {
                return theme;
            }
        }
        for (CustomTheme theme : getCustomThemes()) {
            if (savedId.equals(idOf(theme))) {
                return theme;
            }
        }
        ApkTheme theme = getApkTheme(id);
        return theme != null && savedId.equals(idOf(theme)) ? theme : null;
    }

    /**
     * Makes the theme current. With keepSavedTheme the user's saved choice stays as it was, so
     * resetThemeState returns to it; otherwise the theme becomes the saved choice. A pack brings
     * its font along; any other theme drops the font of a pack applied before.
     */
    public void applyTheme(KeyboardTheme theme, boolean keepSavedTheme) {
        if (theme == null) {
            return;
        }
        synchronized (this) {
            currentTheme = theme;
        }
        if (theme instanceof ApkTheme) {
            ((ApkTheme) theme).applyFont();
        } else if (Theme.isSupport()) {
            Theme.getInstance().setThemeFontType(null);
        }
        if (!keepSavedTheme) {
            updateCurrentTheme(theme);
        }
    }

    /**
     * Saves the theme as the user's choice.
     */
    public void updateCurrentTheme(KeyboardTheme theme) {
        if (theme != null) {
            prefs(AppContext.getContext()).edit().putString(PREF_THEME, idOf(theme)).apply();
        }
    }

    public boolean isCurrentTheme(KeyboardTheme theme) {
        return theme != null && idOf(theme).equals(idOf(getCurrentTheme()));
    }

    public boolean isCustomThemeActive() {
        return getCurrentTheme() instanceof CustomTheme;
    }

    public boolean isThemeApplied(String packageName) {
        KeyboardTheme theme = getCurrentTheme();
        return packageName != null && theme instanceof ApkTheme
                && packageName.equals(((ApkTheme) theme).getPackageName());
    }

    /**
     * True when the pack is downloaded or installed as an app.
     */
    public boolean isThemeInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = AppContext.getContext();
        return ThemeUtils.getPackFile(context, packageName).isFile()
                || PackageUtils.isPackageInstalled(context, packageName);
    }

    /**
     * The loaded pack of the package, loading it first when needed; null when there is none.
     */
    public synchronized ApkTheme getApkTheme(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (ApkTheme theme : apkThemes) {
            if (packageName.equals(theme.getPackageName())) {
                return theme;
            }
        }
        Context context = AppContext.getContext();
        ApkTheme theme = ThemeLoader.loadDownloadedPack(context, packageName);
        if (theme == null) {
            theme = ThemeLoader.loadInstalledPack(context, packageName);
        }
        if (theme != null) {
            apkThemes.add(theme);
        }
        return theme;
    }

    public synchronized List<ApkTheme> getApkThemes() {
        return new ArrayList<>(apkThemes);
    }

    /**
     * Forgets the loaded packs, so that packs added or removed since are seen; a current pack that
     * is gone gives way to the saved choice.
     */
    public synchronized void refreshThemeState() {
        apkThemes.clear();
        if (currentTheme instanceof ApkTheme
                && !isThemeInstalled(((ApkTheme) currentTheme).getPackageName())) {
            resetThemeState(AppContext.getContext());
        }
    }

    /**
     * Loads the packs anew, off the main thread; the callback, if any, gets them.
     */
    public void refreshThemes(final ThemeLoader.ThemeCallback callback) {
        ThemeLoader.loadAsync(AppContext.getContext(), new ThemeLoader.ThemeCallback() {
            @Override
            public void onThemesLoaded(List<ApkTheme> themes) {
                synchronized (ThemeManager.this) {
                    apkThemes.clear();
                    apkThemes.addAll(themes);
                }
                if (callback != null) {
                    callback.onThemesLoaded(themes);
                }
            }
        });
    }

    /**
     * The theme of an installed theme app, with its package name; null when it does not load.
     */
    public Pair<String, KeyboardTheme> getThemeFromPackage(Context packageContext) {
        String packageName = packageContext.getPackageName();
        ApkTheme theme = ThemeLoader.loadInstalledPack(AppContext.getContext(), packageName);
        return theme == null ? null : new Pair<String, KeyboardTheme>(packageName, theme);
    }

    /**
     * Removes a downloaded pack; the saved choice goes back to the default when it was that pack.
     */
    public void deleteApkTheme(ApkTheme theme) {
        theme.deleteThemeFiles();
        synchronized (this) {
            apkThemes.remove(theme);
        }
        if (isCurrentTheme(theme)) {
            applyTheme(getInnerTheme(DEFAULT_STYLE), false);
        }
    }

    public synchronized List<CustomTheme> getCustomThemes() {
        if (customThemes == null) {
            customThemes = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs(AppContext.getContext()).getString(PREF_CUSTOM_THEMES, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    customThemes.add(CustomTheme.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(customThemes);
    }

    /**
     * Adds the theme, or replaces the one with the same id.
     */
    public synchronized void saveCustomTheme(CustomTheme theme) {
        getCustomThemes();
        for (int i = 0; i < customThemes.size(); i++) {
            if (customThemes.get(i).getThemeId().equals(theme.getThemeId())) {
                customThemes.remove(i);
                break;
            }
        }
        customThemes.add(theme);
        storeCustomThemes();
    }

    public void deleteCustomTheme(CustomTheme theme) {
        synchronized (this) {
            getCustomThemes();
            customThemes.remove(theme);
            storeCustomThemes();
        }
        if (isCurrentTheme(theme)) {
            applyTheme(getInnerTheme(DEFAULT_STYLE), false);
        }
    }

    private void storeCustomThemes() {
        JSONArray array = new JSONArray();
        try {
            for (CustomTheme theme : customThemes) {
                array.put(theme.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(AppContext.getContext()).edit().putString(PREF_CUSTOM_THEMES, array.toString()).apply();
    }

    /**
     * 1 for the default key layout, 2 for the flat one, by the current theme.
     */
    public int getFontStyle() {
        return getThemeType();
    }

    public int getThemeType() {
        return getCurrentTheme().getKeyboardLayoutType();
    }

    public int getColor(String name, int defValue) {
        return getCurrentTheme().getColorValue(name, defValue);
    }

    public Drawable getDrawable(String name) {
        return getCurrentTheme().getDrawableByName(name);
    }

    public Uri getUri(String name) {
        return getCurrentTheme().getUriByName(name);
    }
}
