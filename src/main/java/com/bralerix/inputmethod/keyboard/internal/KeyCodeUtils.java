package com.bralerix.inputmethod.keyboard.internal;

/**
 * Key code helpers for emoji.
 */
public class KeyCodeUtils {

    /**
     * Puts the skin-tone modifier after the first {@code position} code points of the emoji, so a
     * joined sequence gets the tone on its leading person.
     */
    public static String applySkinTone(String label, int skinTone, int position) {
        if (label == null) {
            return null;
        }
        int offset = label.offsetByCodePoints(0, Math.min(position, label.codePointCount(0, label.length())));
        return label.substring(0, offset) + new String(Character.toChars(skinTone)) + label.substring(offset);
    }

    // An emoji table entry is "<hex>[_<hex>...][|<name>][;<minSdk>]": the emoji's code points in
    // hex, joined by '_', an optional resource name and the lowest SDK that draws it.

    private static String codesOf(String spec) {
        int end = spec.length();
        int bar = spec.indexOf('|');
        int semicolon = spec.indexOf(';');
        if (bar >= 0) {
            end = bar;
        } else if (semicolon >= 0) {
            end = semicolon;
        }
        return spec.substring(0, end);
    }

    /**
     * The text of the code points in hex, such as "1f44d_1f3fb".
     */
    public static String toCodeString(String hexCodes) {
        StringBuilder text = new StringBuilder();
        for (String hex : hexCodes.split("_")) {
            text.appendCodePoint(Integer.parseInt(hex, 16));
        }
        return text.toString();
    }

    public static String parseLabel(String spec, int category) {
        return toCodeString(codesOf(spec));
    }

    /**
     * The code point of a one-code-point emoji; textCode for a sequence, which the key outputs as
     * text. Throws NumberFormatException for a malformed entry.
     */
    public static int parseCode(String spec, int textCode) {
        String codes = codesOf(spec);
        return codes.indexOf('_') < 0 ? Integer.parseInt(codes, 16) : textCode;
    }

    /**
     * The text the key outputs: the emoji itself.
     */
    public static String parseOutput(String spec) {
        return toCodeString(codesOf(spec));
    }

    public static int parseMinSdk(String spec) {
        int semicolon = spec.lastIndexOf(';');
        return semicolon < 0 ? 0 : Integer.parseInt(spec.substring(semicolon + 1));
    }

    /**
     * The name the emoji's drawables are found by: its hex codes.
     */
    public static String parseBaseName(String spec) {
        return codesOf(spec);
    }
}
