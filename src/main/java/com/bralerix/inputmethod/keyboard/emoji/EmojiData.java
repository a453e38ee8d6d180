package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.SparseIntArray;

import com.android.inputmethod.latin.EmojiResourceNames;
import com.bralerix.application.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Skin-tone tables and the drawable lookup of the "Default" emoji style. The lookup caches ids
 * between prepare and finish, while a page set is built.
 */
public class EmojiData {
    private static final String DEFAULT_STYLE = "Default";

    /**
     * The five Fitzpatrick modifiers, light to dark.
     */
    public static final int[] skinTones = {0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF};

    /**
     * Single code points that take a skin-tone modifier after them (Unicode Emoji_Modifier_Base).
     */
    public static final int[] emojiBases = {
            0x261D, 0x26F9, 0x270A, 0x270B, 0x270C, 0x270D, 0x1F385, 0x1F3C2, 0x1F3C3, 0x1F3C4,
            0x1F3C7, 0x1F3CA, 0x1F3CB, 0x1F3CC, 0x1F442, 0x1F443, 0x1F446, 0x1F447, 0x1F448,
            0x1F449, 0x1F44A, 0x1F44B, 0x1F44C, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F450, 0x1F466,
            0x1F467, 0x1F468, 0x1F469, 0x1F46E, 0x1F470, 0x1F471, 0x1F472, 0x1F473, 0x1F474,
            0x1F475, 0x1F476, 0x1F477, 0x1F478, 0x1F47C, 0x1F481, 0x1F482, 0x1F483, 0x1F485,
            0x1F486, 0x1F487, 0x1F4AA, 0x1F574, 0x1F575, 0x1F57A, 0x1F590, 0x1F595, 0x1F596,
            0x1F645, 0x1F646, 0x1F647, 0x1F64B, 0x1F64C, 0x1F64D, 0x1F64E, 0x1F64F, 0x1F6A3,
            0x1F6B4, 0x1F6B5, 0x1F6B6, 0x1F6C0, 0x1F6CC, 0x1F918, 0x1F919, 0x1F91A, 0x1F91B,
            0x1F91C, 0x1F91E, 0x1F91F, 0x1F926, 0x1F930, 0x1F931, 0x1F932, 0x1F933, 0x1F934,
            0x1F935, 0x1F936, 0x1F937, 0x1F938, 0x1F939, 0x1F93D, 0x1F93E, 0x1F9D1, 0x1F9D2,
            0x1F9D3, 0x1F9D4, 0x1F9D5, 0x1F9D6, 0x1F9D7, 0x1F9D8, 0x1F9D9, 0x1F9DA, 0x1F9DB,
            0x1F9DC, 0x1F9DD
    };

    /**
     * Hex code strings of multi-character emojis that take a skin-tone modifier after them.
     * Every such emoji of the keyboard's tables is a single base, so the list is empty.
     */
    public static final String[] emojiStrings = {};

    /**
     * Emoji codes whose chosen skin tone is stored; an EmojiKey's skin-tone index points into
     * this table.
     */
    public static final int[] skinToneCodes = emojiBases;

    /**
     * Emoji names whose chosen skin tone is stored by name; a skin-tone index of 10000 + i points
     * to entry i.
     */
    public static final String[] skinToneNames = emojiStrings;

    private static SparseIntArray codeIcons;
    private static Map<String, Integer> nameIcons;

    /**
     * Position of code in skinToneCodes, or -1 when the emoji takes no skin tone.
     */
    public static int getIndex(int code) {
        for (int i = 0; i < skinToneCodes.length; i++) {
            if (skinToneCodes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts caching the drawable ids looked up while the pages are built.
     */
    public static synchronized void prepare() {
        codeIcons = new SparseIntArray();
        nameIcons = new HashMap<>();
    }

    /**
     * Drops the cache that prepare started.
     */
    public static synchronized void finish() {
        codeIcons = null;
        nameIcons = null;
    }

    /**
     * Clears the cached ids, for example when the configuration changes.
     */
    public static synchronized void reset() {
        if (codeIcons != null) {
            codeIcons.clear();
        }
        if (nameIcons != null) {
            nameIcons.clear();
        }
    }

    /**
     * The "Default" style drawable of the emoji with this code, 0 when there is none.
     */
    public static synchronized int getIconResId(int code) {
        if (codeIcons != null && codeIcons.indexOfKey(code) >= 0) {
            return codeIcons.get(code);
        }
        int id = lookUp(EmojiResourceNames.forCode(code, DEFAULT_STYLE));
        if (codeIcons != null) {
            codeIcons.put(code, id);
        }
        return id;
    }

    /**
     * The "Default" style drawable of the emoji with this base name, 0 when there is none.
     */
    public static synchronized int getIconResIdForName(String name) {
        if (nameIcons != null && nameIcons.containsKey(name)) {
            return nameIcons.get(name);
        }
        int id = lookUp(EmojiResourceNames.forName(name, DEFAULT_STYLE));
        if (nameIcons != null) {
            nameIcons.put(name, id);
        }
        return id;
    }

    private static int lookUp(String resourceName) {
        Context context = AppContext.getContext();
        if (context == null || resourceName == null) {
            return 0;
        }
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }
}
