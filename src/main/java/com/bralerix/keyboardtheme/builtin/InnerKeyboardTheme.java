/*
 * Supplies one built-in keyboard theme backed by an Android style resource, whose name comes from
 * InnerThemeMapper. loadStyleAttributes reads the style and the sub-styles it references through
 * KeyboardStyleReader. The values go into the inherited attributes map, and key icon resource ids
 * go into keyDrawableIds. The flag makes this a one-time load until reset clears it. The getters
 * then serve colors, ints and drawables from that map, loading resources lazily and caching them.
 * Key icons are taken first from bitmapDrawables, which holds bitmaps tinted with keyTextColor,
 * then from the inherited keyDrawables cache, then from the style's icon ids.
 */
package com.bralerix.keyboardtheme.builtin;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.KeyboardTheme;

import java.util.HashMap;

public class InnerKeyboardTheme extends KeyboardTheme {

    private int styleId;
    private final String themeName;
    private ContextThemeWrapper themeContext;

    /**
     * Tinted key icons keyed by key name; getKeyDrawable checks it first, so each tinted icon is
     * built once per name and then reused.
     */
    private HashMap<String, Object> bitmapDrawables;
    /**
     * Drawables resolved from attribute resource ids, keyed by attribute name; only non-null
     * results are stored.
     */
    private android.support.v4.util.ArrayMap<String, Drawable> drawableCache;
    /**
     * Key code to drawable resource id, filled by readKeyIcons; SparseIntArray.get returns 0 for
     * codes with no entry, which getKeyDrawable treats as no icon.
     */
    private SparseIntArray keyDrawableIds;

    /**
     * Guards loadStyleAttributes so repeated calls do not re-read the styles; only reset sets it
     * back to false.
     */
    private boolean stylesLoaded;

    public InnerKeyboardTheme(int styleId) {
        super(styleId);
        this.styleId = styleId;
        // nameForStyle throws IllegalArgumentException for any style that is not one of the eight
        // built-ins, so construction fails for other ids.
        themeName = InnerThemeMapper.nameForStyle(styleId);
        themeContext = new ContextThemeWrapper(context, this.styleId);

        bitmapDrawables = new HashMap<>();
        drawableCache = new android.support.v4.util.ArrayMap<>();
        keyDrawableIds = new SparseIntArray();
    }

    /**
     * Tints resource key with color, wraps the bitmap and stores it under name, so the next
     * getKeyDrawable for that name returns the same instance without tinting again.
     */
    private Drawable createTintedDrawable(int key, int color, String name){
        Bitmap bitmap = BitmapUtils.createTintedBitmap(context.getResources(), key, color);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawables.put(name, drawable);
        return drawable;
    }

    public int getStyleId() {
        return styleId;
    }

    public void loadStyleAttributes() {
        if (!stylesLoaded) {
            TypedArray a;
            int resourceId;
            // The theme style itself is read against the Keyboard styleable: icon ids go to
            // keyDrawableIds and keyboard values go to attributes.
            a = themeContext.obtainStyledAttributes(styleId, R.styleable.Keyboard);
            KeyboardStyleReader.readKeyIcons(a, keyDrawableIds);
            KeyboardStyleReader.readKeyboard(a, attributes);
            a.recycle();

            // Indices below refer to the KeyboardTheme styleable entries
            a = themeContext.obtainStyledAttributes(R.styleable.KeyboardTheme);
            // Each getResourceId falls back to the named default style when the theme leaves that
            // entry unset, so every reader below always gets a style to read.
            resourceId = a.getResourceId(1, R.style.KeyboardView);
            TypedArray a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.KeyboardView);
            KeyboardStyleReader.readKeyboardView(a2, attributes);
            a2.recycle();

            // The same KeyboardView style is read a second time with the Keyboard_Key styleable to
            // pick up key-level values.
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.Keyboard_Key);
            KeyboardStyleReader.readKey(a2, attributes);
            a2.recycle();

            resourceId = a.getResourceId(2, R.style.MainKeyboardView);
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.MainKeyboardView);
            KeyboardStyleReader.readMainKeyboardView(a2, attributes);
            a2.recycle();

            resourceId = a.getResourceId(3, R.style.EmojiPalettesView);
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.EmojiPalettesView);
            KeyboardStyleReader.readEmojiPalettesView(a2, attributes);
            a2.recycle();

            resourceId = a.getResourceId(5, R.style.MoreKeysKeyboardView);
            // The more-keys style is read as a KeyboardView here and as a Keyboard_Key below,
            // mirroring the main keyboard pair.
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.KeyboardView);
            KeyboardStyleReader.readMoreKeysKeyboardView(a2, attributes);
            a2.recycle();

            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.Keyboard_Key);
            KeyboardStyleReader.readMoreKeysKey(a2, attributes);
            a2.recycle();

            resourceId = a.getResourceId(6, R.style.MoreKeysKeyboardContainer);
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.MoreKeysContainerView);
            KeyboardStyleReader.readMoreKeysContainerView(a2, attributes);
            a2.recycle();

            resourceId = a.getResourceId(7, R.style.SuggestionStripView);
            a2 = themeContext.obtainStyledAttributes(resourceId, R.styleable.SuggestionStripView);
            KeyboardStyleReader.readSuggestionStripView(a2, attributes);
            a2.recycle();

            // The outer array stays open until every sub-style id has been taken from it.
            a.recycle();

            // Set only after all the reads above have completed.
            stylesLoaded = true;
        }
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    public int resolveIntAttr(String name, int defaultValue) {
        // A name that is in the map returns its stored value.
        if(attributes.containsKey(name)) {
            // The cast requires an Integer under this name; a ColorStateList stored under the same
            // key would throw ClassCastException.
            return (Integer) attributes.get(name);
        }
        else {
            switch (name){
                // When the theme does not define this value, it is derived from the default
                // color of emojiTabLabelColor. If that list is missing too, defaultValue is used.
                case "emojiBaseContainerColor":
                    ColorStateList tabLabelColors = getColorAttr("emojiTabLabelColor");
                    if(tabLabelColors != null){
                        return tabLabelColors.getDefaultColor();
                    }
                default:
            }
            return defaultValue;
        }
    }

    /**
     * Each icon is looked up by key name first. zwnj/zwj and the Indic language keys always use a
     * tinted bundled icon and never consult the style's own icons. For example, the first "hi_key"
     * call tints ic_hi, and later calls return that same drawable from bitmapDrawables.
     */
    @Override
    public Drawable getKeyDrawable(int code) {
        Drawable result = null;
        String keyName = KeyboardStyleReader.keyNameForId(code);
        result = (Drawable) bitmapDrawables.get(keyName);
        if(result == null){
            ColorStateList tintedColors = getColorAttr("keyTextColor");
            // The tint is keyTextColor's color for Key.KEY_STATE_SET; white is used when the list
            // has no entry matching that state.
            int tintColor = tintedColors.getColorForState(Key.KEY_STATE_SET, Color.WHITE);

            // ic_zwnj ic_zwj ic_hi ic_hi_hinglish ic_bn ic_bn_banglish ic_ta ic_ta_tanglish ic_te ic_te_tenglish ic_kn
            // ic_kn_kanglish ic_gu ic_gu_gujlish ic_pa ic_pa_punglish ic_ml ic_ml_manglish
            if(TextUtils.equals(keyName, "zwnj_key") || TextUtils.equals(keyName, "zwj_key")){
                int zwKey = 0;
                if(TextUtils.equals(keyName, "zwnj_key")){
                    zwKey = R.drawable.ic_zwnj;
                } else if(TextUtils.equals(keyName, "zwj_key")){
                    zwKey = R.drawable.ic_zwj;
                }
                Bitmap bitmap = BitmapUtils.createTintedBitmap(context.getResources(), zwKey, tintColor);
                result = new BitmapDrawable(context.getResources(), bitmap);
                bitmapDrawables.put(keyName, result);
            } else if(TextUtils.equals(keyName, "hi_key") || TextUtils.equals(keyName, "hi_HINGLISH_key")
                    || TextUtils.equals(keyName, "bn_key") || TextUtils.equals(keyName, "bn_BANGLISH_key")
                    || TextUtils.equals(keyName, "ta_key") || TextUtils.equals(keyName, "ta_TANGLISH_key")
                    || TextUtils.equals(keyName, "te_key") || TextUtils.equals(keyName, "te_TENGLISH_key")
                    || TextUtils.equals(keyName, "kn_key") || TextUtils.equals(keyName, "kn_KANGLISH_key")
                    || TextUtils.equals(keyName, "gu_key") || TextUtils.equals(keyName, "gu_GUJLISH_key")
                    || TextUtils.equals(keyName, "pa_key") || TextUtils.equals(keyName, "pa_PUNGLISH_key")
                    || TextUtils.equals(keyName, "ml_key") || TextUtils.equals(keyName, "ml_MANGLISH_key")){
                // Every name that passes the condition above has a case below, so drawableId is
                // always replaced before use.
                int drawableId = 0;
                switch (keyName){
                    case "hi_key":
                        drawableId = R.drawable.ic_hi;
                        break;
                    case "hi_HINGLISH_key":
                        drawableId = R.drawable.ic_hi_hinglish;
                        break;
                    case "bn_key":
                        drawableId = R.drawable.ic_bn;
                        break;
                    case "bn_BANGLISH_key":
                        drawableId = R.drawable.ic_bn_banglish;
                        break;
                    case "ta_key":
                        drawableId = R.drawable.ic_ta;
                        break;
                    case "ta_TANGLISH_key":
                        drawableId = R.drawable.ic_ta_tanglish;
                        break;
                    case "te_key":
                        drawableId = R.drawable.ic_te;
                        break;
                    case "te_TENGLISH_key":
                        drawableId = R.drawable.ic_te_tenglish;
                        break;
                    case "kn_key":
                        drawableId = R.drawable.ic_kn;
                        break;
                    case "kn_KANGLISH_key":
                        drawableId = R.drawable.ic_kn_kanglish;
                        break;
                    case "gu_key":
                        drawableId = R.drawable.ic_gu;
                        break;
                    case "gu_GUJLISH_key":
                        drawableId = R.drawable.ic_gu_gujlish;
                        break;
                    case "pa_key":
                        drawableId = R.drawable.ic_pa;
                        break;
                    case "pa_PUNGLISH_key":
                        drawableId = R.drawable.ic_pa_punglish;
                        break;
                    case "ml_key":
                        drawableId = R.drawable.ic_ml;
                        break;
                    case "ml_MANGLISH_key":
                        drawableId = R.drawable.ic_ml_manglish;
                        break;
                }

                result = createTintedDrawable(drawableId, tintColor, keyName);

            } else {
                // keyDrawables caches drawables by key code, so the theme resource is loaded at
                // most once per code.
                result = keyDrawables.get(code);
                if (result == null) {
                    int id = keyDrawableIds.get(code);
                    if (id != 0) {
                        result = themeContext.getResources().getDrawable(id);
                        keyDrawables.put(code, result);
                    }
                }

                // Fall back to tinted default icons for keys the theme does not define
                if (result == null && (TextUtils.equals(keyName, "voice_key") || TextUtils.equals(keyName, "language_switch_key"))) {
                    // Only reached when the style gives no icon for voice or language switch, so a
                    // themed icon always takes precedence.
                    int key = 0;
                    if (TextUtils.equals(keyName, "voice_key")) {
                        key = R.drawable.ic_keyboard_mic;
                    } else if (TextUtils.equals(keyName, "language_switch_key")) {
                        key = R.drawable.sym_keyboard_language_switch_gorgeous;
                    }

                    Bitmap bitmap = BitmapUtils.createTintedBitmap(context.getResources(), key, tintColor);
                    result = new BitmapDrawable(context.getResources(), bitmap);
                    bitmapDrawables.put(keyName, result);
                }
            }
        }
        return result;
    }

    @Override
    public Drawable getDrawableAttr(String name) {
        // A missing or zero resource id leaves value null and nothing is cached, so the lookup
        // repeats on the next call.
        Drawable value = drawableCache.get(name);
        if (value == null) {
            Integer id = (Integer) attributes.get(name);
            if (id != null && id != 0) {
                value = themeContext.getResources().getDrawable(id);
                drawableCache.put(name, value);
            }
        }

        // These overrides run after the cache lookup. The two suggestion menu names always return
        // null, even if the theme defines them. A nine-patch background is handed out as a new
        // drawable from its constant state, so each caller gets its own bounds and state.
        switch (name) {
            case "suggestionMenuHide":
            case "suggestionMenuButton":
                value = null;
                break;
            case "android_background":
                if (value instanceof NinePatchDrawable) {
                    value = value.getConstantState().newDrawable();
                }
        }
        return value;
    }

    @Override
    public int getIntAttrOrZero(String name) {
        // Goes through resolveIntAttr, so names such as emojiBaseContainerColor get its derived
        // fallback.
        return resolveIntAttr(name, 0);
    }

    @Override
    public int getIntAttrOr(String name, int defaultValue) {
        // Unlike getIntAttrOrZero, this skips resolveIntAttr's derived fallbacks and checks only
        // the map.
        return attributes.containsKey(name) ? (Integer) attributes.get(name) : defaultValue;
    }

    @Override
    public ColorStateList getColorAttr(String name) {
        ColorStateList value;
        // The more-keys text color falls back to keyTextColor; any other name, or a missing
        // fallback, yields null.
        switch (name) {
            case "moreKeysKeyboardKeyTextColor":
                value = (ColorStateList) attributes.get("moreKeysKeyboardKeyTextColor");
                if (value == null) {
                    value = (ColorStateList) attributes.get("keyTextColor");
                }
                break;
            default:
                value = (ColorStateList) attributes.get(name);
                break;
        }
        return value;
    }

    @Override
    public Uri getUriAttr(String name) {
        // Built-in themes define no URI attributes, so every name yields null.
        return null;
    }

    @Override
    protected String getThemeName() {
        return themeName;
    }

    @Override
    protected String getThemeKey() {
        return themeName;
    }

    @Override
    protected int getKeyboardStyle() {
        return InnerThemeMapper.keyboardTypeForStyle(styleId);
    }

    @Override
    protected Drawable getPreviewDrawable() {
        // The preview is loaded from resources on every call and not cached.
        int previewRes = InnerThemeMapper.previewResForStyle(styleId);
        return themeContext.getResources().getDrawable(previewRes);
    }

    @Override
    public InnerKeyboardTheme self() {
        return this;
    }

    @Override
    public void reset() {
        // Only the attribute map and the load flag are cleared. Drawables already held in
        // bitmapDrawables, drawableCache and keyDrawables stay, and are still returned after a
        // reload.
        attributes.clear();
        stylesLoaded = false;
    }
}
