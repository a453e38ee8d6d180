package com.bralerix.keyboardtheme.builtin;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a built-in theme's styles into its attribute map, each value under its attribute's name
 * (framework attributes as "android_name"). Colours named in COLOR_LISTS are kept as
 * ColorStateList; other colours, numbers and sizes as Integer; references (drawables) as their
 * resource id. The more-keys styles share the plain view and key attributes, so their values are
 * kept under "moreKeysKeyboard" + the capitalised name.
 */
public class KeyboardStyleReader {

    private static final String MORE_KEYS_PREFIX = "moreKeysKeyboard";

    private static final Set<String> COLOR_LISTS = new HashSet<>(Arrays.asList(
            "keyTextColor", "emojiTabLabelColor"));

    /**
     * Key names by key code, in the order of the key codes.
     */
    private static final String[] KEY_NAMES = {
            "undefined", "shift_key", "delete_key", "settings_key", "space_key", "enter_key",
            "search_key", "tab_key", "voice_key", "alphabet_language_key", "default_language_key",
            "shift_locked_key", "voice_off_key", "feedback_key", "language_switch_key", "zwnj_key",
            "zwj_key", "emoji_key", "up_key", "down_key", "left_key", "right_key", "voice_input_key",
            "caps_lock_key", "number_grid_key",
            "hi_key", "hi_HINGLISH_key", "bn_key", "bn_BANGLISH_key", "ta_key", "ta_TANGLISH_key",
            "te_key", "te_TENGLISH_key", "kn_key", "kn_KANGLISH_key", "gu_key", "gu_GUJLISH_key",
            "pa_key", "pa_PUNGLISH_key", "ml_key", "ml_MANGLISH_key"};

    /**
     * The icon attributes of the Keyboard styleable and the key codes they draw.
     */
    private static final int[][] KEY_ICONS = {
            {R.styleable.Keyboard_iconShiftKey, 1},
            {R.styleable.Keyboard_iconDeleteKey, 2},
            {R.styleable.Keyboard_iconSettingsKey, 3},
            {R.styleable.Keyboard_iconSpaceKey, 4},
            {R.styleable.Keyboard_iconEnterKey, 5},
            {R.styleable.Keyboard_iconSearchKey, 6},
            {R.styleable.Keyboard_iconTabKey, 7},
            {R.styleable.Keyboard_iconShiftKeyLocked, 11},
            {R.styleable.Keyboard_iconEmojiKey, 17}};

    public static String keyNameForId(int code) {
        return code >= 0 && code < KEY_NAMES.length ? KEY_NAMES[code] : KEY_NAMES[0];
    }

    public static void readKeyIcons(TypedArray a, SparseIntArray keyIcons) {
        for (int[] icon : KEY_ICONS) {
            int id = a.getResourceId(icon[0], 0);
            if (id != 0) {
                keyIcons.put(icon[1], id);
            }
        }
    }

    public static void readKeyboard(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.Keyboard, "", attributes);
    }

    public static void readKeyboardView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.KeyboardView, "", attributes);
    }

    public static void readKey(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.Keyboard_Key, "", attributes);
    }

    public static void readMainKeyboardView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.MainKeyboardView, "", attributes);
    }

    public static void readEmojiPalettesView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.EmojiPalettesView, "", attributes);
    }

    public static void readMoreKeysKeyboardView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.KeyboardView, MORE_KEYS_PREFIX, attributes);
    }

    public static void readMoreKeysKey(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.Keyboard_Key, MORE_KEYS_PREFIX, attributes);
    }

    public static void readMoreKeysContainerView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.MoreKeysContainerView, "", attributes);
    }

    public static void readSuggestionStripView(TypedArray a, Map<String, Object> attributes) {
        read(a, R.styleable.SuggestionStripView, "", attributes);
    }

    private static void read(TypedArray a, int[] styleable, String prefix, Map<String, Object> attributes) {
        Resources res = a.getResources();
        TypedValue value = new TypedValue();
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);
            if (!a.getValue(index, value)) {
                continue;
            }
            String name = res.getResourceEntryName(styleable[index]);
            if ("android".equals(res.getResourcePackageName(styleable[index]))) {
                name = "android_" + name;
            }
            String key = prefix.isEmpty() ? name
                    : prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (COLOR_LISTS.contains(name)) {
                attributes.put(key, a.getColorStateList(index));
            } else if (value.type == TypedValue.TYPE_DIMENSION) {
                attributes.put(key, a.getDimensionPixelSize(index, 0));
            } else if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                attributes.put(key, value.data);
            } else {
                attributes.put(key, a.getResourceId(index, 0));
            }
        }
    }
}
