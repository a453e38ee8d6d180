package com.bralerix.inputmethod.keyboard.ui.utils;

import java.util.regex.Pattern;

public final class UrlUtils {
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    private UrlUtils() {
    }

    /**
     * Whether the last word of the text is a web address ("http://…", "www.…").
     */
    public static boolean looksLikeUrl(CharSequence text) {
        if (text == null || text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1))) {
            return false;
        }
        String[] words = WHITESPACE.split(text);
        String last = words[words.length - 1].toLowerCase();
        return last.contains("://") || last.startsWith("www.");
    }
}
