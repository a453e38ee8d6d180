/*
 * Stateless device queries that read fresh values on every call. They cover network state from
 * ConnectivityManager, a device id with a stored random fallback, and locale and script checks.
 * They also cover screen size and state from system services, and emoji and theme switches read
 * through ConfigUtils with false as default. Most take a context, while the configuration readers
 * use AppContext.getContext().
 */
package com.bralerix.helper2;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.inputmethod.latin.LocaleManager;
import com.bralerix.application.AppContext;
import com.bralerix.floating.ScreenHelper;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.screen.layout.ScreenLayoutHelper;

import java.util.Locale;
import java.util.UUID;

/**
 * Device state: network, screen, region and language, and the device's emoji and theme
 * configuration. Configuration values come from the app's resources by name (ConfigUtils), so a
 * device build can override them.
 */
public final class ScreenUtils {
    /**
     * Passed to Paint.hasGlyph by isSkinToneSupported and isSystemEmojiSupported. The font must
     * draw the whole string as one glyph for a true result.
     */
    private static final String SKIN_TONE_SAMPLE = "\uD83D\uDC4D\uD83C\uDFFB";
    private static final String RECENT_EMOJI_SAMPLE = "\uD83E\uDD70";

    private ScreenUtils() {
    }

    // Network

    private static NetworkInfo activeNetwork(Context context) {
        // getSystemService can return null, so the result is null both when the service is missing
        // and when no network is active.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        // A null context counts as not connected here. getNetworkType and the other context
        // methods below dereference the context and need a non-null one.
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 1 for Wi-Fi, 0 for mobile data, -1 for no connection or another network type.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Example: connected Wi-Fi gives 1 and connected mobile data gives 0. A connected Ethernet
        // network falls to the last line and gives -1, the same as offline.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : -1;
    }

    // Identity, region and language

    /**
     * The Android id; without one, a random id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, the stored id is used. Only if none is stored yet is a
        // UUID made, its hyphens dropped to leave 32 hex digits, and saved so later calls return
        // the same value.
        if (TextUtils.isEmpty(id)) {
            id = PrefUtils.getString(context, "pref_generated_device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PrefUtils.putString(context, "pref_generated_device_id", id);
            }
        }
        return id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The SIM's country, or the locale's country without a SIM, is China.
     */
    public static boolean isInChina(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        // A missing SIM country falls back to the locale's country. The comparison ignores case
        // because SIM codes come lowercase and locale codes uppercase.
        if (TextUtils.isEmpty(country)) {
            country = getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }

    /**
     * The keyboard is enabled and selected, so what it shows can be seen.
     */
    public static boolean isSupported(Context context) {
        return !SetupWizardHelper.isInputMethodNotReady(context);
    }

    private static boolean isLatinScript(Locale locale) {
        // addLikelySubtags fills in a script the locale omits, so "en" gains Latn and passes while
        // "ru" gains Cyrl and fails; a null locale counts as not Latin.
        return locale != null && "Latn".equals(ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript());
    }

    /**
     * The system language is written in the Latin script.
     */
    public static boolean isLanguageSupported(Context context) {
        return isLatinScript(context.getResources().getConfiguration().locale);
    }

    /**
     * The keyboard's current language is written in the Latin script.
     */
    public static boolean isLatinLayout(Context context) {
        return isLatinScript(LocaleManager.getInstance().getCurrentLocale());
    }

    // Screen

    private static DisplayMetrics realMetrics(Context context) {
        // getRealMetrics includes the system bars, so the sizes are the full display in the
        // current orientation. Without a WindowManager the resource metrics are copied instead.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getViewHeight(View view) {
        // getHeight is 0 before the first layout, so the measured height stands in; both are 0 for
        // a view not yet measured.
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the framework's own dimen by name. An id of 0 means the platform defines none,
        // and the height is then reported as 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /**
     * The screen is on and not locked.
     */
    public static boolean isAvailable(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked, leaving the screen state alone to decide.
        return isScreenOn(context) && (km == null || !km.isKeyguardLocked());
    }

    public static boolean hasNotch() {
        return ScreenHelper.isEarPhoneSupported() || ScreenLayoutHelper.isEarPhoneSupported();
    }

    /**
     * The system navigation uses the three buttons rather than gestures.
     */
    public static boolean isButtonNavMode() {
        // An absent setting also reads as 0 and so counts as button navigation.
        return Settings.Secure.getInt(AppContext.getContext().getContentResolver(), "navigation_mode", 0) == 0;
    }

    // Emoji and theme configuration

    public static boolean isSkinToneSupported() {
        // A new Paint uses the default typeface, so this tests the system font, not any font the
        // keyboard applies itself.
        return new Paint().hasGlyph(SKIN_TONE_SAMPLE);
    }

    public static boolean isSkinToneOverride() {
        // Each of these switches stays false unless the app's resources define a bool of that
        // name.
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_skin_tone_override", false);
    }

    public static boolean getSkinToneSelection() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_skin_tone_selection", false);
    }

    /**
     * The system font draws a recent emoji.
     */
    public static boolean isSystemEmojiSupported() {
        return new Paint().hasGlyph(RECENT_EMOJI_SAMPLE);
    }

    public static boolean isSystemEmojiPreferred() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_system_emoji_preferred", false);
    }

    public static boolean isSystemEmojiRecommended() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_system_emoji_recommended", false);
    }

    public static boolean isSystemEmojiForced() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_system_emoji_forced", false);
    }

    public static boolean isSystemEmojiRequired() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_system_emoji_required", false);
    }

    public static boolean isThemeStoredAsFile() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_theme_stored_as_file", false);
    }

    public static boolean isSpecialDevice() {
        return ConfigUtils.getBoolean(AppContext.getContext(), "config_special_device", false);
    }

    /**
     * The string resource of that name, or null when the app has none.
     */
    public static String getConfigString(String name) {
        Context context = AppContext.getContext();
        // getIdentifier looks only in this app's package; a missing name gives id 0 and hence
        // null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
