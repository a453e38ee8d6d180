/*
 * Keeps the keyboard's settings in SharedPreferences and computes the keyboard's sizes and margins
 * from them. The static helpers read and write preference entries through PrefUtils, mostly under
 * fixed key names. Size, margin and floating-keyboard keys get a suffix from getFloatSuffix, so
 * each floating mode and orientation keeps its own values. The instance side needs init() first,
 * because it sets context and prefs, which every instance getter uses. Those getters copy a
 * preference into an int field on first read: -1 means not loaded, 0 and 1 mean false and true.
 * Setters update the field and the preference together, and reset() puts the fields back to -1 so
 * the next read goes back to the store.
 */
package com.bralerix.inputmethod.keyboard.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.ImeSettingsChecker;
import com.android.inputmethod.latin.ImeState;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.utils.ArrayUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.KeyStringUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.floating.FloatingDimens;
import com.bralerix.floating.FloatingStyles;
import com.bralerix.floating.InputViewManager;
import com.bralerix.floating.ScreenHelper;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.ConfigUtils;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.helper2.LocationHelper;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.internal.PunctuationUtils;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.panel.feature.CustomFeatureSetting;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputSupport;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.xinmei.cpufeatures.CpuFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class KeyboardSettings implements KeyboardSettingsApi {

    public static boolean sEnabled = false;
    /**
     * Holds whatever the last refreshVoiceState call found, and stays false until that method has
     * run once.
     */
    private static boolean voiceReady = false;
    /**
     * The two indexes are appended to "WallpaperPath" to build the keys, "WallpaperPath2" and
     * "WallpaperPath3", so the compat path and the current path are stored separately.
     */
    private static int wallpaperIndexCompat = 2;
    private static int wallpaperIndex = 3;
    /**
     * Holds resource ids, not strings. shouldShowSuggestions compares the stored setting with each
     * id's string and caches the id that matches in suggestionVisibility.
     */
    private static final int[] suggestionVisibilityValues = new int[]{
            R.string.prefs_suggestion_visibility_show_value,
            R.string.prefs_suggestion_visibility_show_only_portrait_value,
            R.string.prefs_suggestion_visibility_hide_value
    };
    private boolean visible = false;
    private boolean suggestionFlag = false;
    private int landSeparate = -1;
    private int emojiBlackAndWhite = -1;
    private String emojiStyle;
    private Context context;
    /**
     * Set by setEmojiStyle when the style names an installed package. getContext prefers this
     * context over the application context.
     */
    private Context packageContext;
    private String message;
    private int[] symbolsPrecededBySpace;
    private int[] symbolsFollowedBySpace;
    private int[] wordConnectors;
    private SuggestedWords suggestedPunctuations;
    /**
     * In this field, and in autoCap through longpressTimeout, -1 marks a value that has not been
     * loaded. sentenceSeparator, doubleSpaceTimeout, longpressTimeout and vibrationDuration cache
     * real numbers, so a real value of -1 would be read again on every call.
     */
    private int sentenceSeparator = -1;
    private int autoCap = -1;
    private int spaceLanguage = -1;
    private long doubleSpaceTimeout = -1;
    private int vibrateOn = -1;
    private int soundOn = -1;
    private int autoCorrection = -1;
    private int popupOn = -1;
    private float keypressVolume = -1;
    private float autoCorrectionThreshold = -1;
    private int blockOffensive = -1;
    private int nextWordPrediction = -1;
    /**
     * Caches a string resource id, not a 0/1 flag. It is compared against the ids in
     * suggestionVisibilityValues.
     */
    private int suggestionVisibility = -1;
    private int autoCorrectionFlag = -1;
    private int doubleSpacePeriod = -1;
    private int gestureInput = -1;
    private int gesturePreviewTrail = -1;
    private int gestureSpaceAware = -1;
    private int longpressTimeout = -1;
    private int vibrationDuration = -1;
    private int slidingKeyPreview = -1;
    private int recommendations = -1;
    private int floatingModePortrait = -1;
    private int floatingModeLandscape = -1;
    /**
     * Loaded lazily from resources. reset() does not clear it, and neither does it clear the
     * symbol arrays or suggestedPunctuations, so those keep their first value.
     */
    private String wordSeparators;
    private SharedPreferences prefs;
    private String defaultStyle;
    /**
     * Built from the editor info and fullscreen state as they are on the first getInputConfig
     * call. reset() clears it so the next call rebuilds it for the current field.
     */
    private ImeSettingsChecker inputConfig;
    private int emojiPrediction = -1;
    private int animojiActivated = -1;
    private String cachedText = "";

    /**
     * Returns null when no layout name has been kept.
     */
    public static String getKeepLayoutName() {
        return PrefUtils.getString(AppContext.get(), "pref_keyboard_keep_layout_name", null);
    }

    public static boolean isOneHandEnabled() {
        return PrefUtils.getBoolean(AppContext.get(), "pref_setting_one_hand", false);
    }

    /**
     * Defaults to option 1. resetOneHandOption writes 1 and useOneHandOptionTwo writes 2, so those
     * three members are the only writers shown.
     */
    public static int getOneHandOption() {
        return PrefUtils.getInt(AppContext.get(), "pref_setting_one_hand_option", 1);
    }

    public static void resetOneHandOption() {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_option", 1);
    }

    public static void useOneHandOptionTwo() {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_option", 2);
    }

    public static String getEmojiRecentKeys() {
        return PrefUtils.getString(AppContext.get(), "emoji_recent_keys", "");
    }

    public static String getDictionaryLocalInfo() {
        return PrefUtils.getString(AppContext.get(), "dictionary_local_info", "");
    }

    public static String getKeyboardLayoutName() {
        return PrefUtils.getString(AppContext.get(), "pref_keyboard_layout_name", null);
    }

    /**
     * setApkThemePackage stores the value as "name:/id". Here it is split back on ":/", so
     * "pkg:/t1" gives ("pkg", "t1"). Because String.split drops trailing empty parts, "pkg:/"
     * gives ["pkg"] and a null second element. ":/" alone gives no parts at all, which returns
     * null.
     */
    public static Pair<String, String> getApkThemePackage() {
        String s = PrefUtils.getString(AppContext.get(), "pref_apktheme_package_name", null);
        if (s != null) {
            String[] part = s.split(":/");
            if (part.length == 0) {
                return null;
            }
            return new Pair<String, String>(part[0], part.length > 1 ? part[1] : null);
        }
        return null;
    }

    public static void clearApkThemePackage() {
        PrefUtils.remove(AppContext.get(), "pref_apktheme_package_name");
    }

    /**
     * The stored setting is an index into auto_correction_threshold_values. Two names map to
     * Float.MAX_VALUE and Float.NEGATIVE_INFINITY, and any other entry is parsed as a float. An
     * index that is out of range or not a number gives Float.MAX_VALUE.
     */
    private float getAutoCorrectionThreshold(Resources res, String currentAutoCorrectionSetting) {
        final String[] autoCorrectionThresholdValues = res.getStringArray(R.array.auto_correction_threshold_values);

        float autoCorrectionThreshold;
        try {
            final int index = Integer.parseInt(currentAutoCorrectionSetting);
            if (index >= 0 && index < autoCorrectionThresholdValues.length) {
                final String valueString = autoCorrectionThresholdValues[index];
                if ("floatMaxValue".equals(valueString)) {
                    autoCorrectionThreshold = Float.MAX_VALUE;
                } else if ("floatNegativeInfinity".equals(valueString)) {
                    autoCorrectionThreshold = Float.NEGATIVE_INFINITY;
                } else {
                    autoCorrectionThreshold = Float.parseFloat(valueString);
                    // The value is doubled only when all four conditions hold: SIMPLE_MODE is off,
                    // the "auto_correct_more" feature is enabled, the device default language is
                    // "in", and the current keyboard locale is en_US or en_GB. An entry of 0.5
                    // would then become 1.0.
                    if (!FeatureFlags.SIMPLE_MODE
                            && CustomFeatureSetting.getInstance(AppContext.get())
                                    .isEnabled("auto_correct_more")
                            && "in".equals(Locale.getDefault().getLanguage())) {
                        Locale locale = LocaleManager.getInstance().getCurrentLocale();
                        if (locale != null) {
                            String localeStr = locale.toString();
                            if ("en_US".equals(localeStr) || "en_GB".equals(localeStr)) {
                                autoCorrectionThreshold *= 2.0f;
                            }
                        }
                    }
                }
            } else {
                autoCorrectionThreshold = Float.MAX_VALUE;
            }
        } catch (NumberFormatException e) {
            autoCorrectionThreshold = Float.MAX_VALUE;
        }

        return autoCorrectionThreshold;
    }

    /**
     * Height is 62% of the base width, plus 80 when the number-key preference is on. A base width
     * of 900 gives 558, or 638 with the number key.
     */
    public static int getKeyboardHeight(Context context) {
        int height = (int) (getKeyboardBaseWidth(context.getResources()) * 0.62);
        if (hasNumberKey(AppContext.get())) {
            height = height + 80;
        }
        return height;
    }

    /**
     * On the first call for the current suffix, the base width is stored as the starting value.
     * After that the stored width is returned, so a width saved for one floating mode never
     * affects another.
     */
    public static int getFloatKeyboardWidth(Context c, Resources res) {
        int width = getKeyboardBaseWidth(res);
        if (!PrefUtils.contains(c, "pref_float_keyboard_width" + getFloatSuffix())) {
            setFloatKeyboardWidth(width);
        }
        return PrefUtils.getInt(c, "pref_float_keyboard_width" + getFloatSuffix());
    }

    /**
     * Same seeding as the width: the computed keyboard height is written once for this suffix, and
     * later calls return the stored value.
     */
    public static int getFloatKeyboardHeight(Context context, String floatSuffix) {
        int keyboardHeight = getKeyboardHeight(context);
        if (!PrefUtils.contains(context, "pref_float_keyboard_height" + floatSuffix)) {
            setFloatKeyboardHeight(keyboardHeight, context, floatSuffix);
        }
        return PrefUtils.getInt(context, "pref_float_keyboard_height" + floatSuffix, keyboardHeight);
    }

    /**
     * The landscape-pip left margin is taken from ScreenHelper and saved once. The
     * "pref_need_save_pip_left_margin" flag then turns false, so later calls keep the saved value
     * even if the window margin changes. Any stored margin below zero comes back as 0.
     */
    public static int getMargin(Context ctx, boolean isLandscape, boolean isPortrait) {
        String key = getMarginKey(isLandscape, isPortrait);
        if ("pref_margin_left_land_pip".equals(key)) {
            int left = ScreenHelper.getFloatWindowLeftMargin(ctx);
            if (PrefUtils.getBoolean(ctx, "pref_need_save_pip_left_margin", true)) {
                PrefUtils.putInt(ctx, "pref_margin_left_land_pip", left);
                PrefUtils.putBoolean(ctx, "pref_need_save_pip_left_margin", false);
            }
        }
        int margin = PrefUtils.getInt(ctx, key, getDefaultMargin(ctx, isLandscape, isPortrait));
        if (margin < 0) {
            margin = 0;
        }
        return margin;
    }

    /**
     * With floating settings available the base width is a fixed 303dp. Otherwise it is 85% of the
     * default keyboard width, so 1080 px gives 918.
     */
    public static int getKeyboardBaseWidth(Resources res) {
        int baseWidth;
        if (FloatingStyles.isFloatSettingAvailable()) {
            baseWidth = DimenUtils.dpToPx(AppContext.get(), 303.0F);
        } else {
            final int keyboardWidth = KeyboardUtils.getDefaultKeyboardWidth(res);
            baseWidth = (int) (keyboardWidth * 0.85);
        }
        return baseWidth;
    }

    /**
     * A game keyboard uses the floating width first, then one-hand mode its own width. Only when
     * neither applies is the normal keyboard width used.
     */
    public static int getKeyboardWidth(Resources resources, Context context) {
        if (InputViewManager.getInstance().isGameKeyboard()) {
            return getFloatKeyboardWidth(context, resources);
        }
        if (isOneHandEnabled()) {
            return getOneHandWidth(context);
        }
        return KeyboardUtils.getKeyboardWidth(resources);
    }

    /**
     * Despite its name, the result is also used as a height by getKeyboardHeightForDisplay and
     * getKeyboardMaxHeight. The ratio follows the real orientation from isPortrait. The flag only
     * decides whether a game keyboard skips to getKeyboardHeight. Example: 1080 px wide in
     * portrait gives 669, plus 80 for the number key and 80 if the selector bar is shown, so 829.
     */
    public static int computeKeyboardWidth(Resources resources, boolean isLandscape) {
        if (isLandscape || !InputViewManager.getInstance().isGameKeyboard()) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels;
            double ratio = 0.26d;
            boolean isPortrait = KeyboardUtils.isPortrait(AppContext.get());
            if (isPortrait) {
                ratio = 0.62d;
            }
            int keyboardWidth = (int) (width * ratio);
            if (hasNumberKey(AppContext.get())) {
                keyboardWidth = keyboardWidth + 80;
            }
            if (isSelectorBarShown(AppContext.get())) {
                keyboardWidth = keyboardWidth + 80;
            }
            return keyboardWidth;
        }
        return getKeyboardHeight(AppContext.get());
    }

    /**
     * Each punctuation spec becomes one suggestion, labelled by PunctuationUtils, with the highest
     * score and the hardcoded-dictionary source. A null array gives an empty SuggestedWords.
     */
    private static SuggestedWords createPunctuationDictionary(String[] puncs) {
        ArrayList<SuggestedWords.SuggestedWord> sWords = CollectionUtils.newArrayList();

        if (puncs != null) {
            for (String topPunc : puncs) {
                sWords.add(new SuggestedWords.SuggestedWord(
                        PunctuationUtils.getLabel(topPunc), "", Integer.MAX_VALUE,
                        5, DictionaryBase.DICTIONARY_HARDCODED,
                        -1,
                        -1
                ));
            }
        }

        return new SuggestedWords(sWords,
                false,
                false,
                true,
                false,
                false);
    }

    /**
     * The mode is stored per locale, so en_US reads "en_US_auto_correction_threshold". A locale
     * with no stored mode falls back to defaultMode.
     */
    public static String getAutoCorrectionThresholdMode(SharedPreferences prefs, String defaultMode, String localeStr) {
        return prefs.getString(localeStr + "_auto_correction_threshold", defaultMode);
    }

    /**
     * Keys are the prefix plus the number as text. An int key 3 and a name key "3" therefore share
     * one preference.
     */
    public static void setEmojiMaskKey(int sKey, int key) {
        PrefUtils.putInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + sKey, key);
    }

    /**
     * In landscape the stored value is height plus keyboardHeightDiff. getKeyboardHeightForDisplay
     * takes that difference off again when it reads in landscape.
     */
    public static void setKeyboardHeight(int height, Context context) {
        if (KeyboardUtils.isPortrait(context)) {
            PrefUtils.putInt(context, "pref_keyboard_height", height);
        } else {
            PrefUtils.putInt(context, "pref_keyboard_height", (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff) + height);
        }
    }

    public static void setFloatKeyboardHeight(int height, Context context, String floatSuffix) {
        PrefUtils.putInt(context, "pref_float_keyboard_height" + floatSuffix, height);
    }

    /**
     * Negative margins are dropped without a write, so the last stored margin stays.
     */
    public static void setMargin(Context ctx, boolean isLandscape, boolean isPortrait, int margin) {
        if (margin >= 0) {
            PrefUtils.putInt(ctx, getMarginKey(isLandscape, isPortrait), margin);
        }
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException before anything is
     * written.
     */
    public static void setOneHandEnabled(Boolean enabled) {
        PrefUtils.putBoolean(AppContext.get(), "pref_setting_one_hand", enabled.booleanValue());
    }

    public static void setEmojiMaskKeyByName(String name, int key) {
        PrefUtils.putInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + name, key);
    }

    /**
     * A null id is stored as an empty part after ":/". getApkThemePackage then reads it back as
     * null.
     */
    public static void setApkThemePackage(String name, String id) {
        PrefUtils.putString(AppContext.get(), "pref_apktheme_package_name", name + ":/" + (id == null ? "" : id));
    }

    public static boolean isEmojiKeyEnabled(SharedPreferences prefs) {
        return prefs != null ? prefs.getBoolean("pref_emoji_key", true) : true;
    }

    /**
     * When the resource hides the key-preview option, the user's "popup_on" value is ignored and
     * the resource default wins.
     */
    public static boolean isKeyPreviewPopupEnabled(SharedPreferences prefs, Resources res) {
        final boolean defaultKeyPreviewPopup = res.getBoolean(R.bool.config_default_key_preview_popup);
        if (!isKeyPreviewOptionEnabled(res)) {
            return defaultKeyPreviewPopup;
        }
        return prefs.getBoolean("popup_on", defaultKeyPreviewPopup);
    }

    /**
     * Reads the default shared preferences with true as the fallback. isPushKeyEnabledDefault
     * reads the same key with false as the fallback, and true only when prefs is null.
     */
    public static boolean isPushKeyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getBoolean("pref_push_key", true);
    }

    public static boolean isNewFeatureEnabled() {
        return FeatureFlags.NEW_FEATURE;
    }

    public static boolean isCpuFeatureEnabled() {
        return CpuFeatures.supported && FeatureFlags.CPU_FEATURE;
    }

    /**
     * The config override "adjust_key_pos" forces type 0. With the device-id flag, the type is the
     * parity of the id's last character code: '7' is 55, giving 1, and '4' is 52, giving 0.
     * Without the flag, a random type is drawn once and stored: 0–1 for new users, 0–7 for others.
     * Every later call returns the stored type.
     */
    public static int getKeyPositionAdjustType() {
        if (ConfigUtils.getBoolean(AppContext.get(), "adjust_key_pos", false)) {
            return 0;
        }
        if (FeatureFlags.KEY_POSITION_BY_DEVICE_ID) {
            String androidId = ScreenUtils.getDeviceId(AppContext.get());
            if (TextUtils.isEmpty(androidId)) {
                return 0;
            } else {
                return androidId.charAt(androidId.length() - 1) % 2;
            }
        } else {
            Context context = AppContext.get();
            if (!PrefUtils.contains(context, "pref_key_adjust_key_postion_type")) {
                Random random = new Random();
                int i = 0;
                if (AppContext.isNewUser()) {
                    i = random.nextInt(2);
                } else {
                    i = random.nextInt(8);
                }
                PrefUtils.putInt(context, "pref_key_adjust_key_postion_type", i);
                return i;
            } else {
                return PrefUtils.getInt(context, "pref_key_adjust_key_postion_type");
            }
        }
    }

    /**
     * Parity of the last character code of the device id, so '5' (53) gives 1. An empty or null id
     * gives 0.
     */
    public static int getEmojiParity() {
        String androidId = ScreenUtils.getDeviceId(AppContext.get());
        if (TextUtils.isEmpty(androidId)) {
            return 0;
        } else {
            return androidId.charAt(androidId.length() - 1) % 2;
        }
    }

    /**
     * Uses the same device-id parity rule as getEmojiParity, so both return the same value on a
     * device.
     */
    public static int getEmojiHashParity() {
        String androidId = ScreenUtils.getDeviceId(AppContext.get());
        if (TextUtils.isEmpty(androidId)) {
            return 0;
        } else {
            return androidId.charAt(androidId.length() - 1) % 2;
        }
    }

    public static boolean isSmartReplyQuickGuideShown() {
        return PrefUtils.getBoolean(AppContext.get(), "pref_smart_reply_quick_guide", false);
    }

    public static void setSmartReplyQuickGuideShown() {
        PrefUtils.putBoolean(AppContext.get(), "pref_smart_reply_quick_guide", true);
    }

    public static boolean isSmartReplyEnabledOnce() {
        return PrefUtils.getBoolean(AppContext.get(), "pref_smart_reply_has_been_enabled", false);
    }

    public static void setSmartReplyEnabledOnce() {
        PrefUtils.putBoolean(AppContext.get(), "pref_smart_reply_has_been_enabled", true);
    }

    /**
     * Picks the suffix for the floating-size and margin keys. Split mode wins over float mode, and
     * float mode wins over pip. Under pip, the floating style and orientation choose among three
     * pairs of suffixes, such as "_float_p" and "_float_l". With no mode active, or with no
     * application context, the suffix is empty and the plain keys are used.
     */
    private static String getFloatSuffix() {
        String floatSuffix = "";
        Context context = AppContext.get();
        if (context != null) {
            if (InputViewManager.getInstance().isSplitEnabled()) {
                floatSuffix = "_pip";
            } else if (InputViewManager.getInstance().isFloatEnabled()) {
                floatSuffix = "_game";
            } else if (InputViewManager.getInstance().isPipEnabled()) {
                if (FloatingStyles.isFloatStyleFive()) {
                    floatSuffix = KeyboardUtils.isPortrait(context) ? "_float_pip_p" : "_float_pip_l";
                } else if (FloatingStyles.isFloatStyleFour()) {
                    floatSuffix = KeyboardUtils.isPortrait(context) ? "_float_split_p" : "_float_split_l";
                } else {
                    floatSuffix = KeyboardUtils.isPortrait(context) ? "_float_p" : "_float_l";
                }
            }
        }
        return floatSuffix;
    }

    /**
     * A game keyboard takes its height from the floating keys for the current suffix. Other
     * keyboards use the display height, which is clamped in landscape.
     */
    public static int getKeyboardHeightByMode(Context context) {
        return InputViewManager.getInstance().isGameKeyboard() ? getFloatKeyboardHeightForMode(context) : getKeyboardHeightForDisplay(context);
    }

    /**
     * The first flag selects the left-margin family and the second the portrait variant, as in
     * getMarginKey. Left margins in the plain style centre the keyboard: a 2400 px screen and a
     * 1000 px keyboard give 700. Bottom margins are 0 unless floating split or style five applies.
     * Split centres the keyboard vertically after also taking off 64dp.
     */
    public static int getDefaultMargin(Context ctx, boolean isLandscape, boolean isPortrait) {
        int margin = 0;
        if (isLandscape) {
            if (FloatingStyles.isFloatingSplitSupported()) {
                margin = ScreenHelper.getFloatWindowLeftMargin(ctx);
            } else if (FloatingStyles.isFloatStyleFive()) {
                margin = ScreenLayoutHelper.calculateMargin(ctx, true, isPortrait);
            } else {
                margin = (ScreenUtils.getScreenWidth(ctx) - BoardManager.getKeyboardWidth()) / 2;
            }
        } else {
            if (FloatingStyles.isFloatingSplitSupported()) {
                margin = (ScreenUtils.getScreenHeight(ctx) - BoardManager.getKeyboardHeight() - FloatingDimens.get64DpPx()) / 2;
            } else if (FloatingStyles.isFloatStyleFive()) {
                margin = ScreenLayoutHelper.calculateMargin(ctx, false, isPortrait);
            }
        }
        return margin;
    }

    /**
     * Under the experiment flag, existing users, and anyone already assigned, read the stored
     * no-delay flag. A new user is assigned once at random, or forced to true by
     * KEY_PREVIEW_NO_DELAY, and the choice is saved. True makes the default delay "0", otherwise
     * the resource linger timeout. A stored string preference overrides either default and must
     * parse as an integer.
     */
    public static int getKeyPreviewDismissDelay(SharedPreferences prefs, Resources res) {
        boolean isExperiment = false;
        if (FeatureFlags.KEY_PREVIEW_DELAY_EXPERIMENT) {
            if (!AppContext.isNewUser() || PrefUtils.contains(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay")) {
                isExperiment = PrefUtils.getBoolean(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay");
            } else {
                isExperiment = new Random().nextInt(2) == 1 ? true : false;
                if (FeatureFlags.KEY_PREVIEW_NO_DELAY) {
                    isExperiment = true;
                }
                PrefUtils.putBoolean(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay", isExperiment);
            }
        }
        final String defaultValue = isExperiment
                ? "0"
                : Integer.toString(res.getInteger(R.integer.config_key_preview_linger_timeout));
        return Integer.parseInt(prefs.getString("pref_key_preview_popup_dismiss_delay", defaultValue));
    }

    public static int getKeyboardWidthDefault(Resources resources) {
        return computeKeyboardWidth(resources, false);
    }

    public static String getKeyboardKeySoundName(Context ctx, String defValue) {
        return PrefUtils.getString(ctx, "pref_keyboard_key_sound_name", defValue);
    }

    /**
     * Example: first flag true, second false, in split mode gives "pref_margin_left_land_pip".
     * That is the one key getMargin snapshots from ScreenHelper.
     */
    private static String getMarginKey(boolean isLandscape, boolean isPortrait) {
        String floatSuffix = getFloatSuffix();
        String key;
        if (isLandscape && isPortrait) {
            key = "pref_margin_left_port" + floatSuffix;
        } else if (isLandscape) {
            key = "pref_margin_left_land" + floatSuffix;
        } else if (isPortrait) {
            key = "pref_margin_bottom_port" + floatSuffix;
        } else {
            key = "pref_margin_bottom_land" + floatSuffix;
        }
        return key;
    }

    /**
     * Writes the height under the suffix of the mode that is active now. Switching modes
     * afterwards reads a different key.
     */
    public static void setFloatKeyboardHeightCurrent(int height, Context context) {
        PrefUtils.putInt(context, "pref_float_keyboard_height" + getFloatSuffix(), height);
    }

    public static boolean isPushKeyEnabledDefault(SharedPreferences pref) {
        return pref == null ? true : pref.getBoolean("pref_push_key", false);
    }

    /**
     * The stored height is seeded from computeKeyboardWidth the first time. In portrait the stored
     * value is returned as it is. In landscape the keyboardHeightDiff added by setKeyboardHeight
     * is taken off, and in orientation mode 2 with the selector bar another 80 is removed. The
     * result is then capped at the maximum and raised to the minimum. The minimum is applied last,
     * so it wins if it exceeds the maximum.
     */
    public static int getKeyboardHeightForDisplay(Context context) {
        int resizeHeight = computeKeyboardWidth(context.getResources(), true);
        if (!PrefUtils.contains(context, "pref_keyboard_height")) {
            setKeyboardHeight(resizeHeight, context);
        }
        int sizeHeightVal;
        if (KeyboardUtils.isPortrait(context)) {
            sizeHeightVal = PrefUtils.getInt(context, "pref_keyboard_height", resizeHeight);
        } else {
            if (PrefUtils.getInt(context, "pref_keyboard_height", -1) == -1) {
                sizeHeightVal = PrefUtils.getInt(context, "pref_keyboard_height", resizeHeight);
            } else {
                sizeHeightVal = PrefUtils.getInt(context, "pref_keyboard_height", resizeHeight)
                        - (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff);
            }
            // 模式为2且显示选择条时高度减80
            if (FloatKeyboardMode.getInstance().getOrientation() == 2 && isSelectorBar(AppContext.get())) {
                sizeHeightVal = sizeHeightVal - 80;
            }
            sizeHeightVal = Math.min(sizeHeightVal, getKeyboardMaxHeight(context));
            sizeHeightVal = Math.max(sizeHeightVal, getKeyboardMinHeight(context));
        }
        return sizeHeightVal;
    }

    /**
     * A missing or negative stored duration falls back to the device or resource default.
     */
    public static int getVibrationDuration(SharedPreferences prefs, Resources res) {
        int duration = prefs.getInt("pref_vibration_duration_settings", -1);
        if (duration < 0) {
            duration = getVibrationDurationDefault(res);
        }
        return duration;
    }

    public static void setKeyboardKeySoundName(Context ctx, String value) {
        PrefUtils.putString(ctx, "pref_keyboard_key_sound_name", value);
    }

    public static void setCustomInputStyles(String value) {
        PrefUtils.putString(AppContext.get(), "custom_input_styles", value);
    }

    public static boolean isGestureInputByBuild(Resources res) {
        return res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
    }

    /**
     * Example: a height of 600 over a default width of 1000 gives 0.6. The division is float
     * division, so a zero width gives infinity or NaN rather than an exception.
     */
    public static float getKeyboardHeightRatio(Context context) {
        int height = getKeyboardHeightByMode(context);
        int width = getKeyboardWidthDefault(context.getResources());
        return (float) height / (float) width;
    }

    public static void setEmojiRecentKeys(String keys) {
        PrefUtils.putString(AppContext.get(), "emoji_recent_keys", keys);
    }

    public static boolean isSoundEnabled(SharedPreferences prefs, Resources res) {
        final boolean defaultSound = res.getBoolean(R.bool.config_default_sound_enabled);
        return prefs.getBoolean("sound_on", defaultSound);
    }

    public static boolean isKeyPreviewOptionEnabled(Resources res) {
        return res.getBoolean(R.bool.config_enable_show_option_of_key_preview_popup);
    }

    /**
     * Allows 10% above the base computation: 829 gives 911. The game keyboard passes false, so its
     * base becomes getKeyboardHeight.
     */
    public static int getKeyboardMaxHeight(Context context) {
        int kbWidth = InputViewManager.getInstance().isGameKeyboard() ? computeKeyboardWidth(context.getResources(), false) : computeKeyboardWidth(context.getResources(), true);
        return (int) (kbWidth * 1.1);
    }

    /**
     * The default is the joined predefined_subtypes array. A null Resources, or any exception
     * while reading, returns an empty string.
     */
    public static String getCustomInputStyles(Resources res) {
        if (res == null) {
            return "";
        }
        String styles = "";
        try {
            String defValue = StringUtils.join(res.getStringArray(R.array.predefined_subtypes));
            styles = PrefUtils.getString(AppContext.get(), "custom_input_styles", defValue);
        } catch (Exception e) {
        }
        return styles;
    }

    public static void setDictionaryLocalInfo(String info) {
        PrefUtils.putString(AppContext.get(), "dictionary_local_info", info);
    }

    /**
     * If the stored voice mode is not the resource default, it is rewritten to the default and the
     * voice-input key preference is switched off first. The key preference is then read with true
     * as the fallback.
     */
    private static boolean isVoiceInputEnabled(SharedPreferences prefs, Resources res) {
        final String vDefault = res.getString(R.string.voice_mode_main);
        final String value = PrefUtils.getString(AppContext.get(), "voice_mode", vDefault);
        final boolean same = value == null || value.equals(vDefault);
        if (!same) {
            PrefUtils.putString(AppContext.get(), "voice_mode", vDefault);
            prefs.edit().putBoolean("pref_voice_input_key", false).apply();
        }
        return prefs.getBoolean("pref_voice_input_key", true);
    }

    /**
     * Parses the device-specific volume. Any failure is logged and gives 0.
     */
    public static float loadKeypressVolume(Resources res) {
        float volume = 0;
        try {
            String keyPressVolumeValue = KeyboardUtils.getDeviceOverrideValue(res, R.array.keypress_volumes);

            volume = Float.parseFloat(keyPressVolumeValue);
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return volume;
    }

    /**
     * The 62% height is truncated to an int before the 1.1 scale. A base of 918 gives 569, then
     * 625.
     */
    public static int getKeyboardHeightScaled(Context context) {
        return (int) ((int) (getKeyboardBaseWidth(context.getResources()) * 0.62) * 1.1);
    }

    public static void setKeyboardLayoutName(String name) {
        PrefUtils.putString(AppContext.get(), "pref_keyboard_layout_name", name);
    }

    /**
     * The floor is 80% of the default width, so 829 gives 663. getKeyboardHeightForDisplay clamps
     * landscape heights against it.
     */
    public static int getKeyboardMinHeight(Context context) {
        int kbWidth = getKeyboardWidthDefault(context.getResources());
        return (int) (kbWidth * 0.8);
    }

    /**
     * Falls back to 8 when the device override does not parse. It logs the override maps and build
     * key tables so the unmatched entry can be traced.
     */
    public static int getVibrationDurationDefault(Resources resources) {
        int value = 8;
        try {
            value = Integer.parseInt(KeyboardUtils.getDeviceOverrideValue(resources, R.array.keypress_vibration_durations));
        } catch (NumberFormatException e) {
            StringBuilder buf = new StringBuilder();
            buf.append("sDeviceOverrideValueMap = ").append(KeyboardUtils.sDeviceOverrideValueMap);
            buf.append("\nBUILD_KEYS_AND_VALUES = ");
            for (int i = 0; i < KeyboardUtils.BUILD_KEYS_AND_VALUES.length; i++) {
                buf.append(KeyboardUtils.BUILD_KEYS_AND_VALUES[i]).append(",");
            }
            buf.append("\nsBuildKeyValues = ").append(KeyboardUtils.sBuildKeyValues);
            buf.append("\nsBuildKeyValuesDebugString = ").append(KeyboardUtils.sBuildKeyValuesDebugString);
            Logger2.logError(new Exception(buf.toString()));
        }
        return value;
    }

    /**
     * Reads and writes go under wallpaperIndex, separate from the compat key.
     */
    public static void setWallpaperPath(String path) {
        PrefUtils.putString(AppContext.get(), "WallpaperPath" + wallpaperIndex, path);
    }

    public static String getWallpaperPath(String defValue) {
        return PrefUtils.getString(AppContext.get(), "WallpaperPath" + wallpaperIndex, defValue);
    }

    public static void setOneHandWidth(int width) {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_width", width);
    }

    /**
     * The key sound name follows the stored "sound_on" flag. ImeState is told afterwards so it
     * reloads the sound.
     */
    public static void resetSoundPreference(Context context) {
        if (isSoundEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources())) {
            setKeyboardKeySoundName(context, "Default");
        } else {
            setKeyboardKeySoundName(context, "Sound Off");
        }
        ImeState.getInstance().onSoundSettingsChanged();
    }

    public static boolean isFullscreenMode2(Resources res) {
        return res.getBoolean(R.bool.config_use_fullscreen_mode);
    }

    /**
     * Returns 0 for any keyboard except the game keyboard, which gets 90% of the base width.
     */
    public static int getKeyboardHeightLarge(Resources res) {
        int height = 0;
        if (InputViewManager.getInstance().isGameKeyboard()) {
            final int keyboardWidth = getKeyboardBaseWidth(res);
            height = (int) (keyboardWidth * 0.9);
        }
        return height;
    }

    public static void setFloatKeyboardWidth(int width) {
        PrefUtils.putInt(AppContext.get(), "pref_float_keyboard_width" + getFloatSuffix(), width);
    }

    /**
     * A null path deletes the compat entry, so getWallpaperPathCompat then returns its default.
     */
    public static void setWallpaperPathCompat(String path) {
        if (path == null) {
            PrefUtils.remove(AppContext.get(), "WallpaperPath" + wallpaperIndexCompat);
        } else {
            PrefUtils.putString(AppContext.get(), "WallpaperPath" + wallpaperIndexCompat, path);
        }
    }

    /**
     * Falls back to the resource default when no preference is stored.
     */
    public static boolean hasNumberKey(Context context) {
        Resources res = context.getResources();
        final boolean defValue = res.getBoolean(R.bool.config_default_key_has_number_key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs != null ? prefs.getBoolean("pref_number_input_key", defValue) : defValue;
    }

    public static String getWallpaperPathCompat(String defValue) {
        return PrefUtils.getString(AppContext.get(), "WallpaperPath" + wallpaperIndexCompat, defValue);
    }

    /**
     * Orientation mode 2 reports the bar as hidden. computeKeyboardWidth therefore adds no
     * selector-bar 80 in that mode.
     */
    public static boolean isSelectorBarShown(Context context) {
        if (FloatKeyboardMode.getInstance().getOrientation() == 2) {
            return false;
        } else {
            return isSelectorBar(context);
        }
    }

    public static void setKeyboardLayout(int type) {
        PrefUtils.putInt(AppContext.get(), "pref_keyboard_layout", type);
    }

    /**
     * Each font module is set up only when it reports support.
     */
    private void initFonts(Context context) {
        if (CoolFont.isSupport()) {
            CoolFont.getInstance().initCoolFontStyle(context, null);
        }
        if (Font.isSupport()) {
            Font.getInstance().initFontType(context);
        }
    }

    /**
     * Accepts either the style name or its stored index string. TextUtils.equals makes a null
     * style return false.
     */
    public static boolean isDefaultStyle(String style) {
        return TextUtils.equals(style, "Default") || TextUtils.equals(style, "0");
    }

    public static int getEmojiMaskKey(int sKey) {
        return PrefUtils.getInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + sKey, 0);
    }

    /**
     * A stored width overrides the default, which is the one_hand_keyboard_default_width fraction
     * of the default keyboard width.
     */
    private static int getOneHandWidth(Context context) {
        final Resources res = context.getResources();
        final int keyboardWidth = KeyboardUtils.getDefaultKeyboardWidth(res);
        final int width = (int) res.getFraction(R.fraction.one_hand_keyboard_default_width, keyboardWidth, keyboardWidth);
        return PrefUtils.getInt(context, "pref_setting_one_hand_width", width);
    }

    public static boolean isSystemStyle(String style) {
        return TextUtils.equals(style, "System") || TextUtils.equals(style, "1");
    }

    public static String getPackThemePackageName(String defValue) {
        return PrefUtils.getString(AppContext.get(), "pref_pack_theme_package_name", defValue);
    }

    /**
     * Seeds the stored keyboard height once, so the first getKeyboardHeightForDisplay finds a
     * value. An existing value is never overwritten here.
     */
    private static void adjustKeyboardHeight(Context context) {
        final int resizeHeight = computeKeyboardWidth(context.getResources(), true);
        if (!PrefUtils.contains(context, "pref_keyboard_height")) {
            setKeyboardHeight(resizeHeight, context);
        }
    }

    /**
     * Returns false when the application context is not available yet.
     */
    public static boolean getBooleanResource(int id) {
        boolean res = false;
        Context context = AppContext.get();
        if (context != null) {
            res = context.getResources().getBoolean(id);
        }
        return res;
    }

    private static int getFloatKeyboardHeightForMode(Context context) {
        return getFloatKeyboardHeight(context, getFloatSuffix());
    }

    public static String getPackThemeFilePath(String defValue) {
        return PrefUtils.getString(AppContext.get(), "pref_pack_theme_file_path", defValue);
    }

    public static void setKeepLayoutName(String name) {
        PrefUtils.putString(AppContext.get(), "pref_keyboard_keep_layout_name", name);
    }

    /**
     * Always false in SIMPLE_MODE. Otherwise the stored preference is used, with the resource
     * default as fallback.
     */
    private static boolean isSelectorBar(Context context) {
        boolean defValue = false;
        if (!FeatureFlags.SIMPLE_MODE) {
            Resources res = context.getResources();
            defValue = res.getBoolean(R.bool.config_default_selector_bar);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                defValue = prefs.getBoolean("pref_selector_bar", defValue);
            }
        }
        return defValue;
    }

    /**
     * Tops up the recent-emoji list to the keyboard's maximum count with fixed default code
     * points, then saves it. With a maximum of 30 and 5 recent keys, it appends up to 25 defaults,
     * limited by the length of the default list. Defaults are appended without checking whether
     * the list already holds them. A null list or a full list leaves the stored value alone.
     */
    private void fillEmojiRecentKeys(Context context) {
        if (context == null) {
            return;
        }
        List<Object> emojiRecentKeys = KeyStringUtils.stringToList(KeyboardSettings.getEmojiRecentKeys());
        final int maxKeyCount = context.getResources().getInteger(R.integer.emoji_keyboard_max_key_count);
        if (emojiRecentKeys != null && emojiRecentKeys.size() < maxKeyCount) {
            int[] defaultEmojiKeys = new int[]{
                    0x1F602,
                    0x2764,
                    0x1F60D,
                    0x1F618,
                    0x1F62D,
                    0x1F60A,
                    0x1F498,
                    0x263A,
                    0x1F495,
                    0x1F49C,
                    0x1F496,
                    0x1F601,
                    0x1F497,
                    0x1F612,
                    0x1F44C,
                    0x1F648,
                    0x1F380,
                    0x1F622,
                    0x1F60F,
                    0x1F44F,
                    0x1F42B,
                    0x1F436,
                    0x1F431,
                    0x1F42D,
                    0x1F439,
                    0x1F430,
                    0x1F43B,
                    0x1F43C,
            };
            int addKeyCount = maxKeyCount - emojiRecentKeys.size();
            // An empty parsed list is replaced with a fresh ArrayList before the defaults are
            // added to it.
            if (emojiRecentKeys.isEmpty()) {
                emojiRecentKeys = CollectionUtils.newArrayList();
            }
            for (int i = 0; i < addKeyCount && i < defaultEmojiKeys.length; i++) {
                emojiRecentKeys.add(defaultEmojiKeys[i]);
            }

            String keys = KeyStringUtils.listToString(emojiRecentKeys);
            KeyboardSettings.setEmojiRecentKeys(keys);
        }
    }

    public static void setPackThemePackageName(String packThemePackageName) {
        PrefUtils.putString(AppContext.get(), "pref_pack_theme_package_name", packThemePackageName);
    }

    public static void setPackThemeFilePath(String filePath) {
        PrefUtils.putString(AppContext.get(), "pref_pack_theme_file_path", filePath);
    }

    public static int getEmojiMaskKeyByName(String name) {
        return PrefUtils.getInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + name, 0);
    }

    /**
     * When sound is turned on and the name is "Sound Off", the current theme's sound is chosen if
     * it has one, otherwise "Default". When sound is turned off, the theme's sound is released.
     * ImeState is notified in both cases.
     */
    public static void updateSoundTheme(boolean enabled) {
        Context context = AppContext.get();
        if (enabled) {
            final boolean soundOff = "Sound Off".equals(KeyboardSettings.getKeyboardKeySoundName(context, "Default"));
            if (soundOff) {
                ThemeManager tManager = ThemeManager.getInstance();
                KeyboardTheme theme = tManager.getCurrentTheme();
                if (theme != null && theme.hasSound()) {
                    KeyboardSettings.setKeyboardKeySoundName(context, "Theme.Sound");
                } else {
                    KeyboardSettings.setKeyboardKeySoundName(context, "Default");
                }
            }
        } else {
            ThemeManager tManager = ThemeManager.getInstance();
            KeyboardTheme theme = tManager.getCurrentTheme();
            if (theme != null && theme.hasSound()) {
                theme.releaseSound();
            }
        }
        ImeState.getInstance().onSoundSettingsChanged();
    }

    public static boolean isVoiceReady() {
        return voiceReady;
    }

    /**
     * Polls voice input availability and caches the answer for isVoiceReady.
     */
    public static void refreshVoiceState() {
        voiceReady = VoiceInputSupport.isVoiceInputAvailable();
    }

    /**
     * Must run before any instance method, because they all dereference context or prefs. The
     * default emoji style set here can still be switched to "System" later by getEmojiStyle.
     */
    @Override
    public void init() {
        context = AppContext.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (FeatureFlags.SIMPLE_MODE) {
            defaultStyle = "System";
        } else {
            defaultStyle = "Default";
        }
        initFonts(context);
        adjustKeyboardHeight(context);
    }

    /**
     * Writes the preference and the cache together, so getKeypressVolume returns the new value
     * without reading the store again.
     */
    public void setKeypressVolume(float volume) {
        PrefUtils.putFloat(context, "pref_keypress_sound_volume", volume);
        keypressVolume = volume;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Hiding is always accepted. Showing is recorded only once BoardManager has a root view.
     */
    public void setVisible(boolean visible) {
        if (!visible || BoardManager.getRootView() != null) {
            this.visible = visible;
        }
    }

    /**
     * Portrait and landscape keep separate caches and keys. isFloatingMode(true) reads the
     * portrait one.
     */
    public void setFloatingMode(boolean isFloatingMode, boolean isPortrait) {
        if (isPortrait) {
            floatingModePortrait = isFloatingMode ? 1 : 0;
            PrefUtils.putBoolean(context, "pref_float_keyboard_mode_port", isFloatingMode);
        } else {
            floatingModeLandscape = isFloatingMode ? 1 : 0;
            PrefUtils.putBoolean(context, "pref_float_keyboard_mode_land", isFloatingMode);
        }
    }

    /**
     * The symbols are converted to code points and sorted once, because Arrays.binarySearch
     * requires a sorted array.
     */
    public boolean isSymbolPrecededBySpace(int code) {
        if (symbolsPrecededBySpace == null) {
            String symbols = context.getResources().getString(R.string.symbols_preceded_by_space);
            symbolsPrecededBySpace = ArrayUtils.toCodePointArray(symbols);
            Arrays.sort(symbolsPrecededBySpace);
        }
        return Arrays.binarySearch(symbolsPrecededBySpace, code) >= 0;
    }

    /**
     * The cached flag comes from isVoiceInputEnabled. Correction also needs voice support for the
     * current locale and an input type that is not sensitive. A null editor is treated as input
     * type 0.
     */
    public boolean isAutoCorrectEnabledFor(EditorInfo editText) {
        int autoCorrect = autoCorrection;
        if (autoCorrection == -1) {
            autoCorrect = isVoiceInputEnabled(prefs, context.getResources()) ? 1 : 0;
            autoCorrection = autoCorrect;
        }
        boolean showCorrectionsVoice = LocaleManager.getInstance().isVoiceInputSupported();
        int inputType = 0;
        if (editText != null) {
            inputType = editText.inputType;
        }
        return showCorrectionsVoice && autoCorrect > 0 && !InputTypeUtils.isSensitiveInputType(inputType);
    }

    public boolean isSystemOrDefaultStyle() {
        return isDefaultStyle(emojiStyle) || isSystemStyle(emojiStyle);
    }

    /**
     * Cached after the first read, with false when the preference is missing.
     */
    public boolean isAnimojiActivated() {
        if (animojiActivated != -1) {
            return animojiActivated > 0;
        }
        boolean activated = prefs.getBoolean("pref_animoji_activated", false);
        animojiActivated = activated ? 1 : 0;
        return activated;
    }

    /**
     * Location permission is checked first, so the location service and the preference are
     * consulted only with permission.
     */
    public boolean isWeatherSuggestionAvailable() {
        if (!LocationHelper.hasLocationPermission()) {
            return false;
        }
        return LocationHelper.isLocationEnabled(AppContext.get()) && isUserWeatherSuggestion();
    }

    public boolean isUserWeatherSuggestion() {
        final boolean defValue = getBooleanResource(R.bool.config_default_weather_suggestion);
        return prefs.getBoolean("user_weather_suggestion", defValue);
    }

    /**
     * 天气默认开关
     */
    public boolean isWeatherSuggestion() {
        final boolean defValue = getBooleanResource(R.bool.config_default_weather_suggestion);
        return prefs.getBoolean("pref_weather_suggestion", defValue);
    }

    /**
     * 汇率默认开关
     */
    public boolean isCurrencyExchangeEnabled() {
        final boolean defValue = getBooleanResource(R.bool.config_default_current_exchange_rates);
        return prefs.getBoolean("pref_currency_exchange_rates", defValue);
    }

    /**
     * 自动计算默认开关
     */
    public boolean isAutomaticCalculation() {
        final boolean defValue = getBooleanResource(R.bool.config_default_automatic_calculation);
        return prefs.getBoolean("pref_automatic_calculation", defValue);
    }

    /**
     * Warms the caches in this order. getEmojiStyle may also save the emoji style, and
     * fillEmojiRecentKeys may write default recent emojis.
     */
    @Override
    public void loadSettings() {
        getMessage();
        getEmojiStyle();
        isLandSeparate();
        fillEmojiRecentKeys(context);
        getSuggestedPunctuations();
        getSentenceSeparator();
        isAutoCap();
        isSpaceLanguage();
        getDoubleSpacePeriodTimeout();
        isVibrateOn();
        isSoundOn();
    }

    /**
     * packageContext is cleared first, so a style that names no installed package leaves it null
     * and getContext falls back to the application context. The style is saved even when the
     * package lookup fails.
     */
    public void setEmojiStyle(String style) {
        emojiStyle = style;
        packageContext = null;
        PrefUtils.putString(context, "list_emoji_style1", emojiStyle);
        try {
            packageContext = context.createPackageContext(emojiStyle, 2);
        } catch (Exception e) {
        }
    }

    public void setSuggestionsFlag(boolean suggestionsFlag) {
        this.suggestionFlag = suggestionsFlag;
    }

    /**
     * Built and searched the same way as isSymbolPrecededBySpace, from the followed-by-space
     * resource.
     */
    public boolean isSymbolFollowedBySpace(int code) {
        if (symbolsFollowedBySpace == null) {
            String symbols = context.getResources().getString(R.string.symbols_followed_by_space);
            symbolsFollowedBySpace = ArrayUtils.toCodePointArray(symbols);
            Arrays.sort(symbolsFollowedBySpace);
        }
        return Arrays.binarySearch(symbolsFollowedBySpace, code) >= 0;
    }

    /**
     * Delegates to the editor configuration that getInputConfig snapshotted.
     */
    public boolean isAutoCorrectAllowed(EditorInfo inputField) {
        return getInputConfig().matches(inputField);
    }

    /**
     * Clears the cached preference values and the input configuration, so each getter reads again.
     * The symbol arrays, separators, punctuation suggestions, packageContext, visibility and
     * suggestion flag are kept.
     */
    public void reset() {
        landSeparate = -1;
        emojiBlackAndWhite = -1;
        emojiStyle = null;
        message = null;
        inputConfig = null;
        sentenceSeparator = -1;
        autoCap = -1;
        spaceLanguage = -1;
        doubleSpaceTimeout = -1;
        vibrateOn = -1;
        soundOn = -1;
        autoCorrection = -1;
        popupOn = -1;
        keypressVolume = -1;
        autoCorrectionThreshold = -1;
        blockOffensive = -1;
        nextWordPrediction = -1;
        suggestionVisibility = -1;
        autoCorrectionFlag = -1;
        doubleSpacePeriod = -1;
        gestureInput = -1;
        gesturePreviewTrail = -1;
        gestureSpaceAware = -1;
        longpressTimeout = -1;
        vibrationDuration = -1;
        slidingKeyPreview = -1;
        recommendations = -1;
        floatingModePortrait = -1;
        floatingModeLandscape = -1;
        emojiPrediction = -1;
        animojiActivated = -1;
    }

    /**
     * Each setter like this updates the cached 0/1 and applies the preference asynchronously
     * through apply().
     */
    public void setAutoCap(boolean autoCap) {
        this.autoCap = autoCap ? 1 : 0;
        prefs.edit().putBoolean("auto_cap", autoCap).apply();
    }

    /**
     * Sorted once so the binary search works, then reused until the object is discarded.
     */
    public boolean isWordConnector(int code) {
        if (wordConnectors == null) {
            String symbols = context.getResources().getString(R.string.symbols_word_connectors);
            wordConnectors = ArrayUtils.toCodePointArray(symbols);
            Arrays.sort(wordConnectors);
        }
        return Arrays.binarySearch(wordConnectors, code) >= 0;
    }

    public void setBlockOffensive(boolean blockOffensive) {
        this.blockOffensive = blockOffensive ? 1 : 0;
        prefs.edit().putBoolean("pref_key_block_potentially_offensive", blockOffensive).apply();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A character counts as part of a word if it is a letter or one of the word-connector symbols.
     */
    public boolean isWordChar(int code) {
        return Character.isLetter(code) || isWordConnector(code);
    }

    public void setNextWordPrediction(boolean nextWordPrediction) {
        this.nextWordPrediction = nextWordPrediction ? 1 : 0;
        prefs.edit().putBoolean("next_word_prediction", nextWordPrediction).apply();
    }

    public boolean isSuggestionFlag() {
        return suggestionFlag;
    }

    /**
     * Under LIMIT_WORD_SEPARATORS, a special input reports no separators at all. Otherwise the
     * code, cast to a char, is looked up in the separator string.
     */
    public boolean isWordSeparator(int code) {
        if (FeatureFlags.LIMIT_WORD_SEPARATORS && InputTypeUtils.isSpecialInputActive()) {
            return false;
        }
        if (wordSeparators == null) {
            wordSeparators = context.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators.contains(String.valueOf((char) code));
    }

    public String getWordSeparators() {
        if (wordSeparators == null) {
            wordSeparators = context.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators;
    }

    /**
     * The cache is filled from the "msg" preference only while it is null. setMessage(null) makes
     * the next call read the preference again.
     */
    public String getMessage() {
        if (message == null) {
            message = PrefUtils.getString(context, "msg");
        }
        return message;
    }

    /**
     * Splits the suggested_punctuations resource into specs and builds the suggestion list once.
     */
    public SuggestedWords getSuggestedPunctuations() {
        if (suggestedPunctuations == null) {
            String puncs = context.getResources().getString(R.string.suggested_punctuations);
            suggestedPunctuations = createPunctuationDictionary(PunctuationUtils.splitSpecs(puncs));
        }
        return suggestedPunctuations;
    }

    /**
     * Clears only the on/off flag and the threshold. The next isAutoCorrectionOn and
     * getAutoCorrectionThresholdValue then re-read the per-locale mode.
     */
    public void resetAutoCorrectionCache(boolean isAutoComplete) {
        autoCorrectionFlag = -1;
        autoCorrectionThreshold = -1;
    }

    public boolean isSmartReplyEnabled() {
        return PrefUtils.getBoolean(context, "pref_smart_reply", true);
    }

    public void setSmartReply(boolean smartReply) {
        PrefUtils.putBoolean(context, "pref_smart_reply", smartReply);
    }

    /**
     * True only when the landscape-separate setting is on and the layout is kbd_qwerty.
     */
    public boolean isKbdQwerty(int layoutId) {
        return isLandSeparate() && layoutId == R.xml.kbd_qwerty;
    }

    /**
     * A stored true is reused without checking again. A stored false or a missing value runs
     * BitmapUtils detection and saves the result whenever the cache is empty.
     */
    public boolean isEmojiBlackAndWhite() {
        if (emojiBlackAndWhite == -1) {
            if (!PrefUtils.getBoolean(context, "isEmojiBlackandWhite")) {
                boolean isSystemSupportEmoji = BitmapUtils.isEmojiMonochrome(context);
                emojiBlackAndWhite = isSystemSupportEmoji ? 1 : 0;
                PrefUtils.putBoolean(context, "isEmojiBlackandWhite", isSystemSupportEmoji);
            } else {
                boolean isAlwaysBW = PrefUtils.getBoolean(context, "isEmojiBlackandWhite");
                emojiBlackAndWhite = isAlwaysBW ? 1 : 0;
            }
        }
        return emojiBlackAndWhite > 0;
    }

    /**
     * The default becomes "System" if the platform prefers, recommends or supports system emoji.
     * When system emoji is forced or required and no style is stored, "System" is chosen.
     * Otherwise the stored style or the default is used. Every path goes through setEmojiStyle,
     * which saves the style again and resolves packageContext.
     */
    public String getEmojiStyle() {
        if (emojiStyle == null) {
            if (ScreenUtils.isSystemEmojiPreferred() || ScreenUtils.isSystemEmojiRecommended() || ScreenUtils.isSystemEmojiSupported()) {
                defaultStyle = "System";
            }
            if (ScreenUtils.isSystemEmojiForced() || ScreenUtils.isSystemEmojiRequired()) {
                if (!PrefUtils.contains(context, "list_emoji_style1")) {
                    emojiStyle = "System";
                    setEmojiStyle(emojiStyle);
                } else {
                    emojiStyle = PrefUtils.getString(context, "list_emoji_style1", defaultStyle);
                    setEmojiStyle(emojiStyle);
                }
            } else {
                emojiStyle = PrefUtils.getString(context, "list_emoji_style1", defaultStyle);
                setEmojiStyle(emojiStyle);
            }
        }
        return emojiStyle;
    }

    public void resetEmojiStyle() {
        setEmojiStyle(defaultStyle);
    }

    /**
     * Needs the suggestion strip on for this editor. It then needs either auto-correction on or
     * suggestions visible in the current floating orientation mode.
     */
    public boolean isAutoCorrectionAllowed() {
        return getInputConfig().suggestionStripOn
                && (isAutoCorrectionOn()
                || shouldShowSuggestions(FloatKeyboardMode.getInstance().getOrientation()));
    }

    public boolean isApplicationCompletionOn() {
        return getInputConfig().applicationCompletionOn;
    }

    public boolean shouldInsertSpacesAutomatically() {
        return getInputConfig().insertSpacesAutomatically;
    }

    /**
     * Whether to use the contacts dictionary.
     */
    public boolean isUseContactsDict() {
        return prefs.getBoolean("pref_key_use_contacts_dict", true);
    }

    /**
     * The emoji-style package context when one was resolved, otherwise the application context.
     */
    public Context getContext() {
        return packageContext != null ? packageContext : context;
    }

    public boolean isLandSeparate() {
        if (landSeparate == -1) {
            boolean separate = PrefUtils.getBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", false);
            landSeparate = separate ? 1 : 0;
        }
        return landSeparate > 0;
    }

    /**
     * Caches and saves together, so isKbdQwerty sees the change at once.
     */
    public void setLandSeparate(boolean separate) {
        landSeparate = separate ? 1 : 0;
        PrefUtils.putBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", separate);
    }

    public boolean isEmojiPredictionEnabled() {
        if (emojiPrediction != -1) {
            return emojiPrediction > 0;
        }
        boolean enabled = prefs.getBoolean("pref_key_emoji_prediction", false);
        emojiPrediction = enabled ? 1 : 0;
        return enabled;
    }

    public void setEmojiPrediction(boolean enabled) {
        emojiPrediction = enabled ? 1 : 0;
        prefs.edit().putBoolean("pref_key_emoji_prediction", enabled).apply();
    }

    /**
     * The threshold is computed for the current keyboard locale and cached until reset() or
     * resetAutoCorrectionCache. The locale must not be null, since toString is called on it.
     */
    public float getAutoCorrectionThresholdValue() {
        if (autoCorrectionThreshold == -1) {
            Locale locale = LocaleManager.getInstance().getCurrentLocale();
            String currentautoCorrectionSetting = getAutoCorrectionThresholdMode(prefs, context.getString(R.string.auto_correction_threshold_mode_index_modest), locale.toString());
            autoCorrectionThreshold = getAutoCorrectionThreshold(context.getResources(), currentautoCorrectionSetting);
        }
        return autoCorrectionThreshold;
    }

    /**
     * Created lazily from the current editor info. A new input field needs reset() before its own
     * settings are seen.
     */
    public ImeSettingsChecker getInputConfig() {
        if (inputConfig == null) {
            inputConfig = new ImeSettingsChecker(EditTextController.getInstance().getEditorInfo(), LatinIME.getInstance().isFullscreenMode());
        }
        return inputConfig;
    }

    public int getVibrationDurationSetting() {
        if (vibrationDuration == -1) {
            vibrationDuration = getVibrationDuration(prefs, context.getResources());
        }
        return vibrationDuration;
    }

    /**
     * A missing or negative preference falls back to the resource default.
     */
    public int getLongpressTimeout() {
        if (longpressTimeout == -1) {
            int value = prefs.getInt("pref_key_longpress_timeout", -1);
            if (value < 0) {
                value = context.getResources().getInteger(R.integer.config_default_longpress_key_timeout);
            }
            longpressTimeout = value;
        }
        return longpressTimeout;
    }

    /**
     * Read once from resources and kept until reset().
     */
    public int getSentenceSeparator() {
        if (sentenceSeparator == -1) {
            sentenceSeparator = context.getResources().getInteger(R.integer.sentence_separator);
        }
        return sentenceSeparator;
    }

    public boolean isAutoCap() {
        if (autoCap != -1) {
            return autoCap > 0;
        }
        boolean enabled = prefs.getBoolean("auto_cap", true);
        autoCap = enabled ? 1 : 0;
        return enabled;
    }

    /**
     * Thai, Lao and Khmer always return false, before the cache is checked and without caching.
     * Other languages read current_language_has_spaces once.
     */
    public boolean isSpaceLanguage() {
        boolean spaceLanguageth = BoardManager.isLanguage("th")
                || BoardManager.isLanguage("lo_LA")
                || BoardManager.isLanguage("km_KH");
        if (spaceLanguageth) {
            return false;
        }

        if (spaceLanguage == -1) {
            boolean spaceLanguage = context.getResources().getBoolean(R.bool.current_language_has_spaces);
            this.spaceLanguage = (spaceLanguage) ? 1 : 0;
        }
        return spaceLanguage > 0;
    }

    /**
     * Read once from resources and kept until reset().
     */
    public long getDoubleSpacePeriodTimeout() {
        if (doubleSpaceTimeout == -1) {
            doubleSpaceTimeout = context.getResources().getInteger(R.integer.config_double_space_period_timeout);
        }
        return doubleSpaceTimeout;
    }

    /**
     * False on a device without a vibrator, whatever the preference says.
     */
    public boolean isVibrateOn() {
        if (vibrateOn != -1) {
            return vibrateOn > 0;
        }
        boolean enabled = ImeState.getInstance().hasVibrator() && prefs.getBoolean("vibrate_on",
                context.getResources().getBoolean(R.bool.config_default_vibration_enabled));
        vibrateOn = enabled ? 1 : 0;
        return enabled;
    }

    public void setVibrateOn(boolean vibrateOn) {
        this.vibrateOn = vibrateOn ? 1 : 0;
        prefs.edit().putBoolean("vibrate_on", vibrateOn).apply();
    }

    public boolean isSoundOn() {
        if (soundOn != -1) {
            return soundOn > 0;
        }
        final boolean defaultSound = context.getResources().getBoolean(R.bool.config_default_sound_enabled);
        boolean enabled = prefs.getBoolean("sound_on", defaultSound);
        soundOn = enabled ? 1 : 0;
        return enabled;
    }

    /**
     * Also switches the theme or default key sound through updateSoundTheme, which notifies
     * ImeState.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn ? 1 : 0;
        prefs.edit().putBoolean("sound_on", soundOn).apply();
        updateSoundTheme(soundOn);
    }

    /**
     * Off when the per-locale mode equals the "off" index, or when the editor configuration asks
     * for no auto-correction. Either way the result is cached as 0 or 1.
     */
    public boolean isAutoCorrectionOn() {
        if (autoCorrectionFlag != -1) {
            return autoCorrectionFlag > 0;
        }

        Locale locale = LocaleManager.getInstance().getCurrentLocale();
        String currentAutoCorrectionSetting
                = getAutoCorrectionThresholdMode(prefs, context.getResources()
                .getString(R.string.auto_correction_threshold_mode_index_modest), locale.toString());

        final boolean autoCorrectionOn = !currentAutoCorrectionSetting.equals(context.getResources()
                .getString(R.string.auto_correction_threshold_mode_index_off)) && !getInputConfig().noAutoCorrect;
        autoCorrectionFlag = (autoCorrectionOn) ? 1 : 0;
        return autoCorrectionOn;
    }

    /**
     * Resolved through isKeyPreviewPopupEnabled, so a hidden option locks the value to the
     * resource default.
     */
    public boolean isPopupOn() {
        if (popupOn != -1) {
            return popupOn > 0;
        }
        boolean enabled = isKeyPreviewPopupEnabled(prefs, context.getResources());
        popupOn = enabled ? 1 : 0;
        return enabled;
    }

    public void setPopupOn(boolean popupOn) {
        this.popupOn = popupOn ? 1 : 0;
        prefs.edit().putBoolean("popup_on", popupOn).apply();
    }

    /**
     * A stored value that is negative or NaN fails the >= 0 test and falls back to the device
     * default volume.
     */
    public float getKeypressVolume() {
        if (keypressVolume < 0) {
            float volume = PrefUtils.getFloat(context, "pref_keypress_sound_volume", -1f);
            if (!(volume >= 0)) {
                volume = KeyboardSettings.loadKeypressVolume(context.getResources());
            }
            keypressVolume = volume;
        }
        return keypressVolume;
    }

    /**
     * Falls back to the resource config_block_potentially_offensive when no preference is stored,
     * then caches.
     */
    public boolean isBlockOffensive() {
        if (blockOffensive != -1) {
            return blockOffensive > 0;
        }
        final boolean defaultBlock = context.getResources().getBoolean(R.bool.config_block_potentially_offensive);
        boolean blockOffensive = prefs.getBoolean("pref_key_block_potentially_offensive", defaultBlock);
        this.blockOffensive = blockOffensive ? 1 : 0;
        return blockOffensive;
    }

    /**
     * Falls back to the resource config_default_next_word_prediction when no preference is stored,
     * then caches.
     */
    public boolean isNextWordPrediction() {
        if (nextWordPrediction != -1) {
            return nextWordPrediction > 0;
        }
        final boolean defaultPredict = context.getResources().getBoolean(R.bool.config_default_next_word_prediction);
        boolean nextWordPrediction = prefs.getBoolean("next_word_prediction", defaultPredict);
        this.nextWordPrediction = nextWordPrediction ? 1 : 0;
        return nextWordPrediction;
    }

    /**
     * Defaults to true when the preference is missing.
     */
    public boolean isDoubleSpacePeriod() {
        if (doubleSpacePeriod != -1) {
            return doubleSpacePeriod > 0;
        }
        boolean doSpacePeriod = prefs.getBoolean("pref_key_use_double_space_period", true);
        this.doubleSpacePeriod = doSpacePeriod ? 1 : 0;
        return doSpacePeriod;
    }

    public void setDoubleSpacePeriod(boolean doSpace) {
        this.doubleSpacePeriod = doSpace ? 1 : 0;
        prefs.edit().putBoolean("pref_key_use_double_space_period", doSpace).apply();
    }

    /**
     * This and the next two setters only write the preference. They keep no cache, and their
     * getters read prefs on every call.
     */
    public void setAutomaticCalculation(boolean automaticCalculation) {
        prefs.edit().putBoolean("pref_automatic_calculation", automaticCalculation).apply();
    }

    public void setCurrencyExchange(boolean currencyExchange) {
        prefs.edit().putBoolean("pref_currency_exchange_rates", currencyExchange).apply();
    }

    public void setUserWeatherSuggestion(boolean userWeatherSuggestion) {
        prefs.edit().putBoolean("user_weather_suggestion", userWeatherSuggestion).apply();
    }

    /**
     * The build config gates the feature: if it is off, gesture input is off no matter what the
     * user preference says.
     */
    public boolean isGestureInputOn() {
        if (gestureInput != -1) {
            return gestureInput > 0;
        }
        final boolean enableByBuild = isGestureInputByBuild(context.getResources());
        boolean gestureInput = enableByBuild && prefs.getBoolean("gesture_input", true);
        this.gestureInput = gestureInput ? 1 : 0;
        return gestureInput;
    }

    public void setGestureInput(boolean gestureInput) {
        this.gestureInput = gestureInput ? 1 : 0;
        prefs.edit().putBoolean("gesture_input", gestureInput).apply();
    }

    public boolean isGesturePreviewTrail() {
        if (gesturePreviewTrail != -1) {
            return gesturePreviewTrail > 0;
        }
        boolean gesturePreviewTrail = prefs.getBoolean("pref_gesture_preview_trail", true);
        this.gesturePreviewTrail = gesturePreviewTrail ? 1 : 0;
        return gesturePreviewTrail;
    }

    public void setGesturePreviewTrail(boolean gesturePreviewTrail) {
        this.gesturePreviewTrail = gesturePreviewTrail ? 1 : 0;
        prefs.edit().putBoolean("pref_gesture_preview_trail", gesturePreviewTrail).apply();
    }

    /**
     * Reads through PrefUtils rather than prefs, with the phrase-gesture resource as default.
     */
    public boolean isGestureSpaceAware() {
        if (gestureSpaceAware != -1) {
            return gestureSpaceAware > 0;
        }
        final boolean defaultPhraseGesture = context.getResources().getBoolean(R.bool.config_default_phrase_gesture_enabled);
        boolean gesturePhraseInput = PrefUtils.getBoolean(context, "pref_gesture_space_aware", defaultPhraseGesture);
        gestureSpaceAware = gesturePhraseInput ? 1 : 0;
        return gesturePhraseInput;
    }

    /**
     * Only the cache changes, so reset() brings back the stored or resource value.
     */
    public void setLongpressTimeout(int longpressTimeout) {
        this.longpressTimeout = longpressTimeout;
    }

    /**
     * Defaults to true when the preference is missing.
     */
    public boolean isSlidingKeyPreview() {
        if (slidingKeyPreview != -1) {
            return slidingKeyPreview > 0;
        }
        boolean slidingKeyPreview = prefs.getBoolean("pref_sliding_key_input_preview", true);
        this.slidingKeyPreview = slidingKeyPreview ? 1 : 0;
        return slidingKeyPreview;
    }

    public void setSlidingKeyPreview(boolean slidingKeyPreview) {
        this.slidingKeyPreview = slidingKeyPreview ? 1 : 0;
        prefs.edit().putBoolean("pref_sliding_key_input_preview", slidingKeyPreview).apply();
    }

    /**
     * Defaults to true when the preference is missing.
     */
    public boolean isRecommendations() {
        if (recommendations != -1) {
            return recommendations > 0;
        }
        boolean recommendations = prefs.getBoolean("pref_recommendations", true);
        this.recommendations = recommendations ? 1 : 0;
        return recommendations;
    }

    public void setRecommendations(boolean recommendations) {
        this.recommendations = recommendations ? 1 : 0;
        prefs.edit().putBoolean("pref_recommendations", recommendations).apply();
    }

    /**
     * True reads the portrait cache, which defaults to false. False reads the landscape cache,
     * which defaults to true.
     */
    public boolean isFloatingMode(boolean isFloatingMode) {
        if (isFloatingMode) {
            if (floatingModePortrait != -1) {
                return floatingModePortrait > 0;
            }
            boolean modeFloat = PrefUtils.getBoolean(context, "pref_float_keyboard_mode_port", false);
            floatingModePortrait = modeFloat ? 1 : 0;
            return modeFloat;
        } else {
            if (floatingModeLandscape != -1) {
                return floatingModeLandscape > 0;
            }
            boolean modeFloat = PrefUtils.getBoolean(context, "pref_float_keyboard_mode_land", true);
            floatingModeLandscape = modeFloat ? 1 : 0;
            return modeFloat;
        }
    }

    /**
     * "show" always returns true, "show only portrait" returns true in portrait or on a game
     * keyboard, and "hide" returns false. A stored string that matches none leaves the cache at
     * -1, so this returns false and reads again next time.
     */
    public boolean shouldShowSuggestions(int mode) {
        if (suggestionVisibility == -1) {
            Resources res = context.getResources();
            String shouldShowSuggestionsSetting = prefs.getString("show_suggestions_setting",
                    res.getString(R.string.prefs_suggestion_visibility_default_value));
            boolean shouldShowSuggestions = false;
            for (int visibility : suggestionVisibilityValues) {
                if (shouldShowSuggestionsSetting.equals(res.getString(visibility))) {
                    suggestionVisibility = visibility;
                    shouldShowSuggestions = (visibility == R.string.prefs_suggestion_visibility_show_value)
                            || (visibility == R.string.prefs_suggestion_visibility_show_only_portrait_value
                            && (mode == Configuration.ORIENTATION_PORTRAIT || InputViewManager.getInstance().isGameKeyboard()));
                    return shouldShowSuggestions;
                }
            }
        }
        return suggestionVisibility == R.string.prefs_suggestion_visibility_show_value
                || (suggestionVisibility == R.string.prefs_suggestion_visibility_show_only_portrait_value
                && (mode == Configuration.ORIENTATION_PORTRAIT || InputViewManager.getInstance().isGameKeyboard()));
    }

}
