/*
 * A caller calls start with the selection and its text, may call trim, then calls rotate on each
 * shift press and reads the new string and cursor range. isSetAt tells whether the editor's
 * selection is still the stored one, and stop ends the session. Each form is derived from
 * originalString, not from the previous form, so cycling back gives the exact original text.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Recapitalization of the selected text with the shift key: each press turns the selection to the
 * next of its original form, all lower case, each word capitalized and all upper case, skipping
 * forms that change nothing.
 */
public class RecapitalizeStatus {
    public static final int MODE_ORIGINAL = 0;
    public static final int MODE_ALL_LOWER = 1;
    public static final int MODE_FIRST_WORD_UPPER = 2;
    public static final int MODE_ALL_UPPER = 3;
    private static final int MODE_COUNT = 4;

    private boolean started;
    /**
     * Editor positions of the selection; cursorEnd follows the length of the current form.
     */
    private int cursorStart;
    private int cursorEnd;
    private String originalString;
    private String currentString;
    private int currentMode;
    private Locale locale;
    private String separators;

    public void start(int cursorStart, int cursorEnd, String text, Locale locale, String separators) {
        this.cursorStart = cursorStart;
        this.cursorEnd = cursorEnd;
        this.originalString = text;
        this.currentString = text;
        this.currentMode = MODE_ORIGINAL;
        // A null locale falls back to the default locale and null separators to an empty string,
        // so apply and capitalizeWords never meet null.
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.separators = separators == null ? "" : separators;
        this.started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isSetAt(int cursorStart, int cursorEnd) {
        return this.cursorStart == cursorStart && this.cursorEnd == cursorEnd;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Leaves whitespace at either end of the selection out of it.
     */
    public void trim() {
        int begin = 0;
        int end = originalString.length();
        while (begin < end && Character.isWhitespace(originalString.charAt(begin))) {
            begin++;
        }
        while (end > begin && Character.isWhitespace(originalString.charAt(end - 1))) {
            end--;
        }
        // cursorEnd is computed before cursorStart moves, since both use the old start: start 10
        // with text "  ab " gives begin 2 and end 4, so end 14 and start 12.
        cursorEnd = cursorStart + end;
        cursorStart += begin;
        originalString = originalString.substring(begin, end);
        currentString = originalString;
    }

    public void rotate() {
        // Tries at most the three other modes in order, skipping one whose text equals the current
        // one; the original mode always stops the loop. For "abc" in the original mode, lower
        // gives "abc" and is skipped, and capitalize gives "Abc".
        for (int i = 1; i < MODE_COUNT; i++) {
            int mode = (currentMode + i) % MODE_COUNT;
            String text = apply(mode);
            if (!text.equals(currentString) || mode == MODE_ORIGINAL) {
                currentMode = mode;
                currentString = text;
                // Case mapping can change the length, as the German sharp s upper-cases to "SS",
                // so the end is recomputed from the new text.
                cursorEnd = cursorStart + text.length();
                return;
            }
        }
    }

    private String apply(int mode) {
        switch (mode) {
            case MODE_ALL_LOWER:
                return originalString.toLowerCase(locale);
            case MODE_FIRST_WORD_UPPER:
                return capitalizeWords(originalString.toLowerCase(locale));
            case MODE_ALL_UPPER:
                return originalString.toUpperCase(locale);
            default:
                return originalString;
        }
    }

    private String capitalizeWords(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codePoint = text.codePointAt(i);
            // A word starts after whitespace or any character in separators; only the first code
            // point of each word is upper-cased with the locale, and that result may be longer
            // than one char.
            boolean separator = Character.isWhitespace(codePoint) || separators.indexOf(codePoint) >= 0;
            if (wordStart && !separator) {
                builder.append(new String(Character.toChars(codePoint)).toUpperCase(locale));
            } else {
                builder.appendCodePoint(codePoint);
            }
            wordStart = separator;
        }
        return builder.toString();
    }

    public String getRecapitalizedString() {
        return currentString;
    }

    public int getNewCursorStart() {
        return cursorStart;
    }

    public int getNewCursorEnd() {
        return cursorEnd;
    }
}
