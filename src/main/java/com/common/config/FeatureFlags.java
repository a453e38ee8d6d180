/*
 * Holds process-wide switches as public static fields with fixed start values; no method here
 * reads or changes them. The fields are not final, so the compiler does not inline them into
 * callers, and any assignment at runtime is seen by every later read. Some fields are primitive
 * boolean and some are boxed Boolean, and the difference matters to callers: a Boolean field can
 * be set to null, and unboxing it then throws NullPointerException.
 */
package com.common.config;

/**
 * Build switches of this keyboard. Features whose code ships in the app are on; development and
 * experiment switches are off. The GDPR flow is off, so the app never runs in anonymous mode,
 * where the privacy popup would ask before network use (ALLOW_NETWORK_ENABLED): network use is
 * allowed.
 * The Boolean fields are read through booleanValue() by their callers.
 */
public final class FeatureFlags {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * fields.
     */
    private FeatureFlags() {
    }

    // Consent and region
    public static boolean GDPR_ENABLED = false;
    /**
     * Boxed, like the fields after it, so compare these by value; == on Boolean objects checks
     * identity.
     */
    public static Boolean ALLOW_NETWORK_ENABLED = Boolean.FALSE;
    public static Boolean REGION_CHECK_ENABLED = Boolean.FALSE;
    public static Boolean OEM_WORD_TRACE_ENABLED = Boolean.FALSE;
    /**
     * privacyPopEnabled starts true while ALLOW_NETWORK_ENABLED starts false; they are separate
     * fields, and nothing here ties one to the other.
     */
    public static Boolean privacyPopEnabled = Boolean.TRUE;
    public static boolean PRIVACY_LINK_ACCESSIBLE = true;
    public static boolean CRASHLYTICS_ENABLED = true;

    // Themes, emoji, fonts, sounds
    public static boolean THEME_ENABLED = true;
    /**
     * These theme switches are separate fields that happen to start with the same value; turning
     * one off does not change the others.
     */
    public static boolean themeApkEnabled = true;
    public static boolean themeFeatureEnabled = true;
    public static boolean themeFlowEnabled = true;
    public static boolean homeThemeLayoutEnabled = true;
    public static boolean categoryDetailEnabled = true;
    public static boolean directThemeDownload = true;
    public static boolean emojiApkDisabled = false;
    public static boolean emojiDisabled = false;
    public static boolean systemStyleEnabled = true;
    public static boolean defaultStyleAllowed = true;
    public static boolean useEmojiTypeface = false;
    public static boolean useSettingsIcon = false;
    public static boolean hideEmojiIcon = false;
    public static boolean emoticonEnabled = true;
    public static boolean gifEnabled = true;
    public static boolean stickerEnabled = true;
    public static boolean animojiEnabled = true;
    /**
     * animojiForAllApps starts false while animojiEnabled starts true, and each is set on its own.
     */
    public static boolean animojiForAllApps = false;
    public static boolean FONT_ENABLED = true;
    public static boolean ENABLE_CUSTOM_FONT = true;
    public static boolean coolFontEnabled = true;
    public static boolean soundEnabled = true;

    // Input
    public static boolean ENABLE_LEARNING = true;
    public static boolean TEL_MAIL = true;
    public static boolean FULL_RANGE_CANDIDATES = false;
    public static boolean CHECK_SPACELESS_LOCALES = true;
    public static boolean RICH_INPUT_CACHE = true;
    public static boolean LIMIT_WORD_SEPARATORS = true;
    public static boolean CPU_FEATURE = true;
    public static boolean NEW_FEATURE = false;
    public static boolean SIMPLE_MODE = false;
    public static boolean KEY_POSITION_BY_DEVICE_ID = false;
    /**
     * Both key preview switches start false, and nothing in this class stops both from being set
     * true at once.
     */
    public static boolean KEY_PREVIEW_DELAY_EXPERIMENT = false;
    public static boolean KEY_PREVIEW_NO_DELAY = false;
    public static boolean TALKBACK_ENABLED = true;
    public static boolean skipMicrophoneCheck = false;
    /**
     * Boxed, unlike the other input switches, so it can hold null as well as true and false.
     */
    public static Boolean emojiPredictionEnabled = Boolean.TRUE;

    // Smart features
    public static Boolean SMART_REPLY = Boolean.TRUE;
    /**
     * SMART_REPLY and smartReplyEnabled are two distinct fields with the same start value;
     * changing one leaves the other as it is.
     */
    public static Boolean smartReplyEnabled = Boolean.TRUE;
    public static boolean WEATHER_FORECAST = true;
    public static boolean currencyExchangeEnabled = true;
    public static boolean RECOMMENDATION_ENABLED = true;

    // Menu, app screens, updates, ads
    public static boolean SIMPLE_MENU = true;
    public static boolean STYLE_MENU = true;
    public static boolean LOCATION_MENU = true;
    public static boolean PARTNER_APPS_MENU = true;
    public static boolean MENU_AD_INSERT = true;
    public static boolean HIDE_ITEMS_FOR_TALKBACK = true;
    public static boolean bgIconEnabled = true;
    public static boolean homeEntryEnabled = true;
    public static boolean personalDictionaryEnabled = true;
    public static boolean chooseLanguageEnabled = true;
    public static boolean emojiAdEnabled = true;
    public static boolean configKeysEnabled = false;
    public static boolean appUpdateEnabled = true;
    public static boolean upgradeCheckEnabled = true;
    public static boolean ENABLE_UPDATE_LINK = true;

    // Popups
    public static boolean APPLY_POPUP_PADDING = true;
    public static boolean REINFLATE_POPUP = false;
    public static boolean POPUP_NO_CLIPPING = true;
    public static boolean POPUP_BOTTOM_ALIGN = true;
    public static boolean POPUP_NOTCH_OFFSET = true;
    public static boolean floatModeTipEnabled = true;
    public static boolean preloadMoreSuggestionBoard = false;
    public static boolean SUGGESTION_DELETE_ENABLED = true;

    // Screen, padding, floating keyboard
    public static boolean floatFeature = true;
    public static boolean FLOAT_KEYBOARD = true;
    /**
     * FIXED_FLOAT_MODE starts false beside floating switches that start true; each is read on its
     * own.
     */
    public static boolean FIXED_FLOAT_MODE = false;
    public static boolean floatStyleEnabled = true;
    public static boolean floatStyleAvailable = true;
    public static boolean floatOnLargeScreen = false;
    public static boolean gestureNavFeature = true;
    public static boolean earPhoneFeature = true;
    public static boolean earPhoneFloatLayout = true;
    public static boolean earPhonePadding = true;
    public static boolean heteromorphismEnabled = true;
    public static boolean vendorScreenSupported = true;
    public static boolean multiWindowSupported = true;
    public static boolean keyboardPaddingEnabled = true;
    public static boolean sidePaddingEnabled = true;
    public static boolean bottomBarPaddingEnabled = true;
    /**
     * The start values make exactly one of symmetricPadding and asymmetricPadding true, but
     * nothing in this class keeps that so after a change at runtime.
     */
    public static boolean symmetricPadding = true;
    public static boolean asymmetricPadding = false;
    public static boolean useMarginCache = true;
    public static boolean useAltMargins = false;
    /**
     * All four DEV_FLAG fields start false, so none is on unless code assigns it at runtime.
     */
    public static boolean DEV_FLAG_FLOAT = false;
    public static boolean DEV_FLAG_LANDSCAPE_FLOAT = false;
    public static boolean DEV_FLAG_PIP = false;
    public static boolean DEV_FLAG_SPLIT = false;
}
