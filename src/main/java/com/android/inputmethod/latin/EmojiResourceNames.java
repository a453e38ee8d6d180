package com.android.inputmethod.latin;

import java.util.Locale;

/**
 * The drawable names of emoji images in a style: "&lt;style&gt;_emoji_&lt;hex code or name&gt;",
 * lower case, with anything that can't stand in a resource name made "_".
 */
public final class EmojiResourceNames {
    private EmojiResourceNames() {
    }

    public static String forHexCode(String hexCode, String style) {
        return name(style, hexCode);
    }

    public static String forName(String emojiName, String style) {
        return name(style, emojiName);
    }

    public static String forCode(int code, String style) {
        return name(style, Integer.toHexString(code));
    }

    private static String name(String style, String emoji) {
        return clean(style) + "_emoji_" + clean(emoji);
    }

    private static String clean(String part) {
        return part == null ? "" : part.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }
}
