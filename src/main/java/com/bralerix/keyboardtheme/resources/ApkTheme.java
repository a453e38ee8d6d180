/*
 * Supplies keyboard theme colors, drawables, strings, a font, a background video URI and layout
 * flags from an external theme package. The package's resources are loaded from packPath into a
 * separate Resources object. loadTheme must run first: it builds that Resources object, rejects
 * packages that lack all of the required drawables, and then initializes the theme, fills the
 * per-key icon list and reads the toolbar ad settings. Each lookup resolves a name to an
 * identifier under packageName and treats identifier 0 as missing. Names that are not
 * theme-package keys, and many missing values, are answered by fallbackTheme, while app icons
 * tinted with the pack's key text color are cached by key code.
 */
package com.bralerix.keyboardtheme.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.FileUtils;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.builtin.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledApkUtils;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包含资源的模板 分解压和非解压的两种情况
 */
public class ApkTheme extends KeyboardTheme {
    /**
     * Drawable names checked by loadTheme; the package is accepted if at least one of them
     * resolves.
     */
    private static final String[] requiredKeys =
            {
                    "sym_keyboard_delete_normal", "keyboard_background", "sym_keyboard_return_normal"
            };

    /**
     * Built from packPath by loadTheme; it is null before a successful load and is reset to null
     * when validation fails, so every getter then returns its null or default value.
     */
    private Resources resources;
    /**
     * Set only by loadToolbarAd when the ad flag string and the strings it requires are present;
     * adUrl and adWebpageTitle hold those strings.
     */
    public boolean hasToolbarAd = false;
    public String adUrl;
    public String adWebpageTitle;

    private String packPath; // 资源包指定的路径 需要解压的
    private String packageName; // 资源包包名

    /**
     * Built once by createKeyPreviewDrawable and returned on later calls.
     */
    private StateListDrawable feedbackDrawable;
    /**
     * One entry per name in symbolKeyNames, in the same order, so a key code is used directly as
     * the list index; an entry is null where the pack has no such drawable.
     */
    public final List<Drawable> keyIcons = new ArrayList<>();

    /**
     * Drawables returned by getDrawableById, keyed by key code; a cached value is returned before
     * any other lookup.
     */
    private HashMap<Integer, Object> drawableCache = new HashMap<>();

    /**
     * Raw drawable names, not passed through toResourceName, whose array position is the key code
     * used by getKeyIcon and getDrawableById. For example, index 15 is the ZWNJ icon, and indices
     * 25 through 40 are the language icons that getDrawableById handles separately.
     */
    private static final String[] symbolKeyNames =
            {
                    "undefined", // KEYCODE_UNSPECIFIED
                    "sym_keyboard_shift", // KEYCODE_SHIFT_LEFT
                    "sym_keyboard_delete", // KEYCODE_DEL
                    "sym_keyboard_settings", // KEYCODE_SETTINGS
                    "sym_keyboard_space", // KEYCODE_SPACE
                    "sym_keyboard_return", // KEYCODE_RETURN
                    "sym_keyboard_search_keyboard", // KEYCODE_SEARCH
                    "sym_keyboard_tab", // KEYCODE_TAB
                    "sym_keyboard_mic", // KEYCODE_VOICE
                    "sym_keyboard_label_mic",   // KEYCODE_SWITCH_ABC_ALPHABET_LANGUAGE_FROM_DEFAULT_LANGUAGE
                    "sym_keyboard_space",       // KEYCODE_SWITCH_DEFAULT_LANGUAGE
                    "sym_keyboard_shift_locked",// KEYCODE_SHIFT_STATE
                    "sym_keyboard_voice_off", // KEYCODE_VOICE_OFF
                    "sym_keyboard_feedback_tab", // KEYCODE_FEEDBACK_KEY
                    "sym_keyboard_language_switch", // KEYCODE_SWITCH_LANGUAGE_KEY
                    "sym_keyboard_zwnj", // KEYCODE_ZWNJ
                    "sym_keyboard_zwj", // KEYCODE_ZWJ
                    "sym_keyboard_smiley", // KEYCODE_EMOJI
                    "sym_keyboard_arrow_key_up", // KEYCODE_UP
                    "sym_keyboard_arrow_key_down", // KEYCODE_DOWN
                    "sym_keyboard_arrow_key_left", // KEYCODE_LEFT
                    "sym_keyboard_arrow_key_right", // KEYCODE_RIGHT
                    "sym_keyboard_voice_key", // KEYCODE_VOICE_VOICE_INPUT
                    "sym_keyboard_shift_key_shifted_locked", // KEY_STATE_CAPS_LOCK
                    "sym_keyboard_number_grid", // KEYCODE_MODE_TOOGLE_KEY
                    "sym_keyboard_hi",//KEYCODE_HI
                    "sym_keyboard_hi_hinglish",//KEYCODE_HI_HINGLISH
                    "sym_keyboard_bn",//KEYCODE_BN
                    "sym_keyboard_bn_banglish",//KEYCODE_BN_BANGLISH
                    "sym_keyboard_ta",//KEYCODE_TA
                    "sym_keyboard_ta_tanglish",//KEYCODE_TA_TANGLISH
                    "sym_keyboard_te",//KEYCODE_TE
                    "sym_keyboard_te_tenglish",//KEYCODE_TE_TENGLISH
                    "sym_keyboard_kn",//KEYCODE_KN
                    "sym_keyboard_kn_kanglish",//KEYCODE_KN_KANGLISH
                    "sym_keyboard_gu",//KEYCODE_GU
                    "sym_keyboard_gu_gujlish",//KEYCODE_GU_GUJLISH
                    "sym_keyboard_pa",//KEYCODE_PA
                    "sym_keyboard_pa_punglish",//KEYCODE_PA_PUNGLISH
                    "sym_keyboard_ml",//KEYCODE_ML
                    "sym_keyboard_manglish",//KEYCODE_ML_MANGLISH
            };

    /**
     * Only stores the two values; no resources are read until loadTheme.
     */
    public ApkTheme(String packPath, String packageName) {
        this.packPath = packPath;
        this.packageName = packageName;
    }

    /**
     * Checks only the stored path and package name through PackInfo, not whether the resources
     * actually load.
     */
    public boolean isThemeValid() {
        return toThemeInfo().isValid();
    }

    public String getPackPath() {
        return packPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public PackInfo toThemeInfo() {
        PackInfo themeInfo = new PackInfo();
        themeInfo.packageName = packageName;
        themeInfo.packPath = packPath;
        return themeInfo;
    }

    public void applyFont() {
        if (Font.isSupport()) {
            Typeface font = null;
            try {
                // If resources is still null or fonts/font.ttf is absent, the exception is
                // swallowed and null is passed on as the font.
                font = Typeface.createFromAsset(resources.getAssets(), "fonts/font.ttf");
            } catch (Exception ignored) {
            }

            if (Theme.isSupport()) {
                Theme.getInstance().setThemeFontType(font);
            }
        }
    }

    public Drawable getSearchIcon() {
        // Uses the plain name sym_keyboard_search, which differs from sym_keyboard_search_keyboard
        // at index 6 of symbolKeyNames.
        return getDrawableOrNull("sym_keyboard_search");
    }

    /**
     * Load key icons.
     * get icon by key's id.
     */
    protected void loadKeyIcons() {
        // Appends, so list indices match key codes only when keyIcons is empty at the time
        // loadTheme calls this.
        for (String keyName : symbolKeyNames) {
            keyIcons.add(getDrawableOrNull(keyName));
        }
    }

    public Uri getBackgroundVideoUri() {
        Uri uri = null;
        String backgroundVideo = InstalledApkUtils.toResourceName("keyboardBackgroundVideo");
        int backgroundVideoId = 0;
        if (resources != null) {
            backgroundVideoId = resources.getIdentifier(packageName + ":raw/" + backgroundVideo, null, null);
        }
        // An identifier of 0 means the resource does not exist, so null is returned.
        if (backgroundVideoId > 0) {
            uri = Uri.parse("android.resource://" + packageName + "/" + backgroundVideoId);
        }
        return uri;
    }

    public void deleteThemeFiles() {
        if (TextUtils.isEmpty(packPath)) {
            return;
        }

        // What is removed depends on the storage mode: the single theme file, or the whole
        // directory containing packPath.
        File themeFile = new File(packPath);
        if (ScreenUtils.isThemeStoredAsFile()) {
            // 直接将主题文件删除
            FileUtils.deleteFile(themeFile);
        } else {
            // 主题文件放在单独目录下 直接删除该目录
            File themeParent = themeFile.getParentFile();
            if (FileUtils.exists(themeParent)) {
                FileUtils.deleteDirectory(themeParent);
            }
        }
    }

    @Override
    protected int getThemeType() {
        return 5;
    }

    @Override
    public InnerKeyboardTheme getThemeStyle() {
        return ThemeManager.getInstance().getInnerTheme(R.style.KeyboardTheme_GORGEOUS);
    }

    @Override
    public int getColorValue(String name, int defValue) {
        // Names that are not theme-package keys never read from the pack.
        if (!InstalledApkUtils.isApkThemeKey(name)) {
            return fallbackTheme.getIntValue(name);
        }
        // Falls back to defValue when the pack has no color of that name.
        int color = getColorOrDefault(name, defValue);
        switch (name) {
            // 滑行轨迹颜色始终使用内部主题的颜色
            case "gestureTrailColor":
                return fallbackTheme.getIntValue(name);
            case "emojiBaseContainerColor":
                // When the pack lacks emojiBaseContainerColor, the default becomes the default
                // color of emojiTabLabelColor, taken from the pack if present and otherwise from
                // fallbackTheme.
                ColorStateList colorStateList = getColorStateListOrNull("emojiTabLabelColor");
                if (colorStateList == null) {
                    colorStateList = fallbackTheme.getColorStateListByName("emojiTabLabelColor");
                }
                int defaultColor = colorStateList.getDefaultColor();
                return getColorOrDefault(name, defaultColor);
            default:
                return color;
        }
    }

    @Override
    public int getIntValue(String name) {
        // A missing pack color therefore yields 0.
        return getColorValue(name, 0);
    }

    @Override
    public int getIntValueOrDefault(String name, int defaultValue) {
        if (!InstalledApkUtils.isApkThemeKey(name)) {
            return fallbackTheme.getIntValueOrDefault(name, defaultValue);
        }
        int resultValue = 0;
        switch (name) {
            case "emojiCategoryIconStyle":
                // Maps the pack color to a style of 0 or 1. When the resource is missing,
                // defaultValue itself is compared: a default of 0 equals Color.TRANSPARENT and
                // gives 0, while a default of 1 matches none of the listed values and gives 1.
                int color = getColorOrDefault("emojiCategoryIconStyle", defaultValue);
                resultValue = (color == Color.BLACK
                        || color == Color.TRANSPARENT
                        || color == 0x000FF000
                        || color == 0x00000FF0) ? 0 : 1;
                break;
            default:
                // Other theme-package keys are not read from the pack here.
                resultValue = fallbackTheme.getIntValueOrDefault(name, defaultValue);
                break;
        }
        return resultValue;
    }

    @Override
    public ColorStateList getColorStateListByName(String name) {
        if (!InstalledApkUtils.isApkThemeKey(name)) {
            return fallbackTheme.getColorStateListByName(name);
        }
        // Returns null when the pack lacks the color; theme-package keys get no fallback here.
        return getColorStateListOrNull(name);
    }

    @Override
    public Drawable getDrawableByName(String name) {
        if (!InstalledApkUtils.isApkThemeKey(name)) {
            return fallbackTheme.getDrawableByName(name);
        }
        Drawable drawable;
        switch (name) {
            case "keyPreviewBG":
                // keyPreviewBG is assembled from several pack drawables rather than read as one
                // resource.
                drawable = createKeyPreviewDrawable();
                break;
            case "suggestionMenuButton":
            case "suggestionMenuTheme":
            case "suggestionMenuHide":
                // These three names come only from the pack and may be null; unlike the default
                // branch, they do not fall back.
                drawable = getPrefixedDrawable(name);
                break;
            default:
                drawable = getPrefixedDrawable(name);
                if (drawable == null) {
                    drawable = fallbackTheme.getDrawableByName(name);
                }

        }

        return drawable;
    }

    @Override
    protected String getAppName() {
        return getStringResource("app_name");
    }

    @Override
    public Uri getUriByName(String name) {
        if (!InstalledApkUtils.isApkThemeKey(name)) {
            return fallbackTheme.getUriByName(name);
        }
        switch (name) {
            case "keyboardBackgroundVideo":
                return getBackgroundVideoUri();
            default:
                // Other theme-package keys have no URI.
                return null;
        }
    }

    @Override
    protected String getPackageId() {
        return packageName;
    }

    @Override
    protected int getKeyboardLayoutType() {
        // An isFlatLayout value of 1 selects layout type 2; any other value, a missing resource or
        // an unloaded pack gives 1.
        int isFlatLayout = getFlatLayoutFlag();
        if (isFlatLayout == 1) {
            // 扁平化
            return 2;
        } else {
            return 1;
        }
    }

    public boolean loadTheme(Context context) {
        // Returns false without touching resources when any input is missing.
        if (context == null || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(packPath)) {
            return false;
        }

        boolean loadSuc = false;
        // resources must be assigned before the validation and init steps below, since they all
        // read from it.
        resources = ThemeResources.loadResources(context, packPath);
        // 判断当前主题是否适合
        if (hasRequiredResources()) {
            loadSuc = true;
            initTheme();
            loadKeyIcons();
            loadToolbarAd();
        } else {
            // Cleared so a rejected pack serves nothing, and lookups go to defaults or
            // fallbackTheme.
            resources = null;
        }

        return loadSuc;
    }

    @Override
    public void release() {
        // Only fallbackTheme is released; the pack's Resources, cache and key icons are left as
        // they are.
        fallbackTheme.release();
    }

    public Drawable getPrefixedDrawable(String key) {
        // Applies toResourceName before the plain drawable lookup.
        return getDrawableOrNull(InstalledApkUtils.toResourceName(key));
    }

    public ColorStateList getColorStateListOrNull(String key) {
        ColorStateList colorStateList = null;

        // The caller's key is converted here, so callers pass the key name rather than the
        // resource name.
        key = InstalledApkUtils.toResourceName(key);
        if (resources != null && key != null && !TextUtils.isEmpty(packageName)) {
            try {
                // The fully qualified name "package:color/name" is resolved against the pack
                // resources, and 0 means the color is missing.
                int colorId = resources.getIdentifier(packageName + ":color/" + key, null, null);
                if (colorId != 0) {
                    colorStateList = resources.getColorStateList(colorId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return colorStateList;
    }

    public Drawable getDrawableOrNull(String key) {
        Drawable drawable = null;
        // key is used as given, without toResourceName; callers such as loadKeyIcons pass raw
        // resource names.
        if (resources != null && key != null && !TextUtils.isEmpty(packageName)) {
            try {
                int drawableId = resources.getIdentifier(packageName + ":drawable/" + key, null, null);
                if (drawableId != 0) {
                    drawable = catchGetDrawable(key, drawableId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    public Drawable getKeyIcon(int keyCode) {
        Drawable drawable = null;

        // Codes outside 0 to size-1, including every code before keyIcons is filled, return null,
        // which getDrawableById then sends to fallbackTheme.
        if (keyCode < 0 || keyCode >= keyIcons.size()) {
            return null;
        }

        drawable = keyIcons.get(keyCode);
        return drawable;
    }

    @Override
    public String getThemeName() {
        try {
            // Keeps the part after the last character 46 in the package name; if that character is
            // absent, lastIndexOf returns -1 and the whole name is kept. A thrown exception, such
            // as one from a null packageName, is logged and the superclass name is used.
            return packageName.substring(packageName.lastIndexOf(46) + 1);
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return super.getThemeName();
    }

    @Override
    protected Drawable getPreviewDrawable() {
        return getDrawableOrNull("keyboard_preview");
    }

    @Override
    public Drawable getDrawableById(int keyCode) {
        // Only codes 6, 14, 15, 16 and 25 to 40 are ever cached; other codes are looked up again
        // on each call.
        Drawable drawable = (Drawable) drawableCache.get(keyCode);
        if (drawable != null) {
            return drawable;
        }
        if (keyCode == 15 || keyCode == 16) {
            // ZWNJ、ZWJ是需要根据当前主题的按钮颜色进行着色
            int drawableRes = keyCode == 15 ? R.drawable.ic_zwnj : R.drawable.ic_zwj;
            ColorStateList textStateList = getColorStateListByName("keyTextColor");
            // -1 is used as the tint when the pack has no keyTextColor, and also as the default
            // passed to getColorForState.
            int textColor = -1;
            if (textStateList != null) {
                textColor = textStateList.getColorForState(Key.KEY_STATE_SET, -1);
            }
            Bitmap tempBitmap = BitmapUtils.createTintedBitmap(context.getResources(), drawableRes, textColor);
            drawable = new BitmapDrawable(context.getResources(), tempBitmap);
            drawableCache.put(keyCode, drawable);
        } else if (keyCode >= 25 && keyCode <= 40) {
            // 各语言切换键的图标
            int drawableId = 0;
            // Codes 25 to 40 map one to one to app drawables in the same order as symbolKeyNames
            // entries 25 to 40; the pack's own icons for these codes are not used.
            switch (keyCode) {
                case 25:
                    drawableId = R.drawable.ic_hi;
                    break;
                case 26:
                    drawableId = R.drawable.ic_hi_hinglish;
                    break;
                case 27:
                    drawableId = R.drawable.ic_bn;
                    break;
                case 28:
                    drawableId = R.drawable.ic_bn_banglish;
                    break;
                case 29:
                    drawableId = R.drawable.ic_ta;
                    break;
                case 30:
                    drawableId = R.drawable.ic_ta_tanglish;
                    break;
                case 31:
                    drawableId = R.drawable.ic_te;
                    break;
                case 32:
                    drawableId = R.drawable.ic_te_tenglish;
                    break;
                case 33:
                    drawableId = R.drawable.ic_kn;
                    break;
                case 34:
                    drawableId = R.drawable.ic_kn_kanglish;
                    break;
                case 35:
                    drawableId = R.drawable.ic_gu;
                    break;
                case 36:
                    drawableId = R.drawable.ic_gu_gujlish;
                    break;
                case 37:
                    drawableId = R.drawable.ic_pa;
                    break;
                case 38:
                    drawableId = R.drawable.ic_pa_punglish;
                    break;
                case 39:
                    drawableId = R.drawable.ic_ml;
                    break;
                case 40:
                    drawableId = R.drawable.ic_ml_manglish;
                    break;
                default:
                    break;
            }

            // Tinted and cached by createIconDrawable.
            drawable = createIconDrawable(drawableId, keyCode);
        } else {
            // 不需要根据按钮颜色进行着色的直接从相对较集合中获取图个图标即可
            drawable = getKeyIcon(keyCode);
        }
        // The search key uses the pack's sym_keyboard_search drawable and replaces whatever
        // keyIcons held at index 6; if that drawable is missing, the result comes from
        // fallbackTheme.
        if (keyCode == 6) {
            drawable = getSearchIcon();
            if (drawable != null) {
                drawableCache.put(keyCode, drawable);
            }
        } else if (drawable == null
                && keyCode == 14) {
            // Only when the pack gives no language-switch icon is the app's icon tinted with the
            // unpressed key text color, white by default, and cached.
            int color = Color.WHITE;
            ColorStateList textColorList = getColorStateListByName("keyTextColor");
            if (textColorList != null) {
                // 当前没有按压效果
                color = textColorList.getColorForState(Key.KEY_STATE_SET, Color.WHITE);
            }
            Bitmap tempBitmap = BitmapUtils.createTintedBitmap(context.getResources(),
                    R.drawable.sym_keyboard_language_switch_gorgeous,
                    color);
            drawable = new BitmapDrawable(context.getResources(), tempBitmap);
            drawableCache.put(keyCode, drawable);
        }
        if (drawable == null) {
            // Anything still null, including out-of-range codes, comes from fallbackTheme.
            drawable = fallbackTheme.getDrawableById(keyCode);
        }
        return drawable;
    }

    private Drawable createIconDrawable(int id, int keyCode) {
        // Tints the app drawable id with the unpressed keyTextColor, or opaque white when the pack
        // has none, and caches the result under keyCode.
        int textColor = 0xFFFFFFFF;
        ColorStateList stateList = getColorStateListByName("keyTextColor");
        if (stateList != null) {
            // 当前没有按压效果
            textColor = stateList.getColorForState(Key.KEY_STATE_SET, 0xFFFFFFFF);
        }
        Bitmap bitmap = BitmapUtils.createTintedBitmap(context.getResources(), id, textColor);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawableCache.put(keyCode, drawable);
        return drawable;
    }

    private Drawable catchGetDrawable(String key, int drawableId) {
        Drawable drawable = null;
        try {
            // Throwable is caught, so any failure while decoding yields null and the drawable is
            // treated as missing.
            drawable = resources.getDrawable(drawableId);
        } catch (Throwable throwable) {
            // ignore
        }
        return drawable;
    }

    private boolean hasRequiredResources() {
        return hasAnyRequiredResource();
    }

    private boolean hasAnyRequiredResource() {
        String[] requireds = getRequiredResourceNames();
        for (String required : requireds) {
            // Returns at the first name found, so one matching drawable is enough.
            if (getDrawableOrNull(required) != null) {
                return true;
            }
        }
        return false;
    }

    private String[] getRequiredResourceNames() {
        // 只要其中一个存在 即认为该包适配当前主题
        return requiredKeys;
    }

    private void loadToolbarAd() {
        String adFlag = getStringResource("keyboard_toolbar_ad_flag");
        // Flag "1" needs only a non-empty URL; flag "2" also needs a non-empty webpage title. Any
        // other value, or a missing string, leaves hasToolbarAd false.
        if ("1".equalsIgnoreCase(adFlag)) {
            String adUrl = getStringResource("keyboard_toolbar_ad_url");
            if (!TextUtils.isEmpty(adUrl)) {
                hasToolbarAd = true;
                this.adUrl = adUrl;
            }
        } else if ("2".equalsIgnoreCase(adFlag)) {
            String adUrl = getStringResource("keyboard_toolbar_ad_url");
            String webpageTitle = getStringResource("keyboard_toolbar_webpage_title");
            if (!TextUtils.isEmpty(adUrl)
                    && !TextUtils.isEmpty(webpageTitle)) {
                hasToolbarAd = true;
                this.adUrl = adUrl;
                this.adWebpageTitle = webpageTitle;
            }
        }
    }

    private StateListDrawable createKeyPreviewDrawable() {
        // Nothing is built or cached without loaded resources, so a later successful load can
        // still create the drawable.
        if (resources == null) {
            return null;
        }
        if (feedbackDrawable != null) {
            return feedbackDrawable;
        }
        feedbackDrawable = new StateListDrawable();
        Drawable defaultLeftFeedbackDrawable =
                getDrawableOrNull("keyboard_key_feedback_left_background");
        Drawable defaultFeedbackLeftMoreKeysDrawable =
                getDrawableOrNull("keyboard_key_feedback_left_more_background");
        Drawable defaultFeedbackRightMoreKeysDrawable =
                getDrawableOrNull("keyboard_key_feedback_right_more_background");
        Drawable defaultRightFeedbackDrawable =
                getDrawableOrNull("keyboard_key_feedback_right_background");

        // States for an edge are added only when both the plain and the more-keys variants for
        // that edge exist in the pack.
        if (defaultLeftFeedbackDrawable != null && defaultFeedbackLeftMoreKeysDrawable != null) {
            // StateListDrawable picks the first state set a key matches, so each more-keys variant
            // is added before its plainer counterpart.
            feedbackDrawable.addState(new int[]{R.attr.state_left_edge, R.attr.state_has_morekeys},
                    getDrawableOrNull("keyboard_key_feedback_left_more_background"));
            feedbackDrawable.addState(new int[]{R.attr.state_left_edge},
                    getDrawableOrNull("keyboard_key_feedback_left_background"));
        }
        if (defaultRightFeedbackDrawable != null && defaultFeedbackRightMoreKeysDrawable != null) {
            feedbackDrawable.addState(new int[]{R.attr.state_right_edge, R.attr.state_has_morekeys},
                    getDrawableOrNull("keyboard_key_feedback_right_more_background"));
            feedbackDrawable.addState(new int[]{R.attr.state_right_edge},
                    getDrawableOrNull("keyboard_key_feedback_right_background"));
        }
        feedbackDrawable.addState(new int[]{R.attr.state_has_morekeys},
                getDrawableOrNull("keyboard_key_feedback_more_background"));
        // The empty state set matches every key, so it must be added last as the catch-all.
        feedbackDrawable.addState(new int[]{},
                getDrawableOrNull("keyboard_key_feedback_background"));
        return feedbackDrawable;
    }

    private int getColorOrDefault(String key, int defValue) {
        // Resolves names the same way as getColorStateListOrNull, but returns a single color and
        // keeps defValue when the color is missing or reading it throws.
        key = InstalledApkUtils.toResourceName(key);
        int color = defValue;

        if (resources != null && key != null && !TextUtils.isEmpty(packageName)) {
            try {
                int colorId = resources.getIdentifier(packageName + ":color/" + key, null, null);
                if (colorId != 0) {
                    color = resources.getColor(colorId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * 读取皮肤包中的整数资源 isFlatLayout
     * 1 表示适配扁平化布局
     * 资源不存在或读取失败时返回 0
     */
    private int getFlatLayoutFlag() {
        int isFlatLayoutFlag = 0;
        if (resources == null || TextUtils.isEmpty(packageName)) {
            return isFlatLayoutFlag;
        }
        try {
            // isFlatLayout is read by its plain name, not through toResourceName.
            int flagId = resources.getIdentifier(packageName + ":integer/isFlatLayout", null, null);
            if (flagId != 0) {
                isFlatLayoutFlag = resources.getInteger(flagId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFlatLayoutFlag;
    }

    private String getStringResource(String name) {
        String string = null;
        if (resources == null || TextUtils.isEmpty(packageName)) {
            return string;
        }
        try {
            // Names are used as given, without toResourceName; a missing string gives null.
            int resId = resources.getIdentifier(packageName + ":string/" + name, null, null);
            if (resId != 0) {
                string = resources.getString(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
