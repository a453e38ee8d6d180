/*
 * Splits a punctuation spec list at unescaped commas and reads each spec's label, which ends at
 * the first unescaped bar.
 */
package com.bralerix.inputmethod.keyboard.internal;

import java.util.ArrayList;

/**
 * Punctuation key specs: "label" or "label|output", in a comma-separated list where "\," stands for
 * a comma and "\\" for a backslash.
 */
public final class PunctuationUtils {
    private PunctuationUtils() {
    }

    public static String[] splitSpecs(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String> specs = new ArrayList<>();
        StringBuilder spec = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The escape pair is copied whole, so getLabel later unescapes it and can tell "\|"
            // from a real bar; a trailing lone backslash is kept as plain text.
            if (c == '\\' && i + 1 < text.length()) {
                spec.append(c).append(text.charAt(++i));
            } else if (c == ',') {
                // Empty pieces are dropped: "a,,b" gives two specs.
                if (spec.length() > 0) {
                    specs.add(spec.toString());
                }
                spec.setLength(0);
            } else {
                spec.append(c);
            }
        }
        if (spec.length() > 0) {
            specs.add(spec.toString());
        }
        return specs.toArray(new String[0]);
    }

    /**
     * The label of the spec, with its escapes removed.
     */
    public static String getLabel(String spec) {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            if (c == '\\' && i + 1 < spec.length()) {
                label.append(spec.charAt(++i));
            } else if (c == '|' && label.length() > 0) {
                break;
            } else {
                label.append(c);
            }
        }
        return label.toString();
    }
}
