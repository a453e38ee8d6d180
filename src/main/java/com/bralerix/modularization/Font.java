/*
 * Declares the font module's abstract operations and keeps the saved font choice in preferences.
 * getInstance fetches its single object once from com.bralerix.font.Font.getRealInstance and
 * caches it, so every caller shares one implementation. Each static read or write method touches
 * one preference key. The string and int readers return the caller's default when nothing is
 * stored, and the two boolean flags default to false. FontChangeListener is the callback type
 * passed to getScanTask.
 */
package com.bralerix.modularization;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.bralerix.font.FontInfo;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.ui.BaseCategoryFragment;
import com.common.config.FeatureFlags;

import java.util.List;

/**
 * The font module as the rest of the app sees it: the keyboard's typeface, the local font page,
 * and the saved font setting (id, package, name and path of the chosen font, and whether it is to
 * be handed to a theme pack or a custom theme on the next start).
 */
public abstract class Font {

    /**
     * Each key is read and written by one pair of methods below. Renaming a key loses any setting
     * already saved under the old name.
     */
    private static final String PREF_ID = "pref_font_setting_id";
    private static final String PREF_PACKAGE_NAME = "pref_font_setting_package_name";
    private static final String PREF_NAME = "pref_font_setting_name";
    private static final String PREF_PATH = "pref_font_setting_path";
    private static final String PREF_WITH_APK_THEME = "pref_font_setting_with_apk_theme";
    private static final String PREF_WITH_CUSTOM_THEME = "pref_font_setting_with_custom_theme";

    private static Font instance;

    /**
     * Callbacks through which a font scan from getScanTask reports its start, progress steps, the
     * loaded fonts, the selected index and cancellation.
     */
    public interface FontChangeListener {
        void onLoadStart();

        void onSelectedIndexChanged(int index);

        void onFontsLoaded(List<FontInfo> fonts);

        void onLoadProgress(int type);

        void onLoadCancelled();
    }

    /**
     * Callers such as ApkMonitorReceiver check this before calling getInstance.
     */
    public static boolean isSupport() {
        return FeatureFlags.FONT_ENABLED;
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot both fetch an
     * instance. The result is cached after the first call.
     */
    public static synchronized Font getInstance() {
        if (instance == null) {
            instance = com.bralerix.font.Font.getRealInstance();
        }
        return instance;
    }

    public abstract BaseCategoryFragment getBaseFragment();

    public abstract void onScanOne(String currentPackage);

    /**
     * ApkMonitorReceiver passes the broadcast's action string as mimeType.
     */
    public abstract void onAPKChanged(String packageName, String mimeType);

    public abstract String[] getFontList();

    public abstract void setFontFolder(String path);

    public abstract String getFontFolder();

    public abstract void initFontCenter(String fontFolder, Context context);

    public abstract void init();

    public abstract Typeface getFontType(Context context);

    public abstract void initFontType(Context context);

    public abstract Typeface getThemeFontType(Context context);

    public abstract AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, FontChangeListener callback, String fontPkg, String fontName);

    public static int readFontSettingID(Context context, int defValue) {
        return PrefUtils.getInt(context, PREF_ID, defValue);
    }

    public static void writeFontSettingID(Context context, int id) {
        PrefUtils.putInt(context, PREF_ID, id);
    }

    public static String readFontSettingPackageName(Context context, String defValue) {
        return PrefUtils.getString(context, PREF_PACKAGE_NAME, defValue);
    }

    public static void writeFontSettingPackageName(Context context, String packageName) {
        PrefUtils.putString(context, PREF_PACKAGE_NAME, packageName);
    }

    public static String readFontSettingName(Context context, String defValue) {
        return PrefUtils.getString(context, PREF_NAME, defValue);
    }

    public static void writeFontSettingName(Context context, String name) {
        PrefUtils.putString(context, PREF_NAME, name);
    }

    public static String readFontSettingPath(Context context, String defValue) {
        return PrefUtils.getString(context, PREF_PATH, defValue);
    }

    public static void writeFontSettingPath(Context context, String path) {
        PrefUtils.putString(context, PREF_PATH, path);
    }

    public static boolean readFontSettingWithApkTheme(Context context) {
        return PrefUtils.getBoolean(context, PREF_WITH_APK_THEME, false);
    }

    /**
     * The two with-theme flags are stored independently, and nothing here clears one when the
     * other is set.
     */
    public static void writeFontSettingWithApkTheme(Context context, boolean value) {
        PrefUtils.putBoolean(context, PREF_WITH_APK_THEME, value);
    }

    public static boolean readFontSettingWithCustomTheme(Context context) {
        return PrefUtils.getBoolean(context, PREF_WITH_CUSTOM_THEME, false);
    }

    public static void writeFontSettingWithCustomTheme(Context context, boolean value) {
        PrefUtils.putBoolean(context, PREF_WITH_CUSTOM_THEME, value);
    }
}
