/*
 * Maps between the eight built-in theme names, their style resources, their preview drawables and
 * a keyboard type number. Every method is a static switch covering the same eight styles and
 * throws IllegalArgumentException for any other input. InnerKeyboardTheme calls the style-keyed
 * methods with its style id.
 */
package com.bralerix.keyboardtheme.builtin;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class InnerThemeMapper {

    /**
     * These are the same eight names styleForName accepts and nameForStyle returns, so each entry
     * round-trips through the two methods.
     */
    public static final String[] themeNames = new String[]{"TestPos", "Wind", "Graphite", "Dolomite", "Galaxy",
            "Gorgeous", "Material Dark", "Concise"};

    /**
     * The inverse of nameForStyle; for example, "Material Dark" maps to KeyboardTheme_ANDROID.
     * Matching is exact and case-sensitive, and a null name throws NullPointerException from the
     * string switch.
     */
    public static int styleForName(String name) {
        switch (name) {
            case "TestPos":
                return R.style.KeyboardTheme_TESTPOS;
            case "Wind":
                return R.style.KeyboardTheme_WIND;
            case "Graphite":
                return R.style.KeyboardTheme_GRAPHITE;
            case "Dolomite":
                return R.style.KeyboardTheme_DOLOMITE;
            case "Galaxy":
                return R.style.KeyboardTheme_GALAXY;
            case "Gorgeous":
                return R.style.KeyboardTheme_GORGEOUS;
            case "Material Dark":
                return R.style.KeyboardTheme_ANDROID;
            case "Concise":
                return R.style.KeyboardTheme_CONCISE;
        }
        throw new IllegalArgumentException("wrong inner theme name");
    }

    public static String nameForStyle(int styleRes) {
        switch (styleRes) {
            case R.style.KeyboardTheme_TESTPOS:
                return "TestPos";
            case R.style.KeyboardTheme_WIND:
                return "Wind";
            case R.style.KeyboardTheme_GRAPHITE:
                return "Graphite";
            case R.style.KeyboardTheme_DOLOMITE:
                return "Dolomite";
            case R.style.KeyboardTheme_GALAXY:
                return "Galaxy";
            case R.style.KeyboardTheme_GORGEOUS:
                return "Gorgeous";
            case R.style.KeyboardTheme_ANDROID:
                return "Material Dark";
            case R.style.KeyboardTheme_CONCISE:
                return "Concise";
        }
        throw new IllegalArgumentException("wrong inner theme style res id");
    }

    /**
     * Each style has its own preview drawable; the ANDROID style uses keyboard_preview_android.
     */
    public static int previewResForStyle(int styleRes) {
        switch (styleRes) {
            case R.style.KeyboardTheme_TESTPOS:
                return R.drawable.keyboard_preview_testpos;
            case R.style.KeyboardTheme_WIND:
                return R.drawable.keyboard_preview_wind;
            case R.style.KeyboardTheme_GRAPHITE:
                return R.drawable.keyboard_preview_graphite;
            case R.style.KeyboardTheme_DOLOMITE:
                return R.drawable.keyboard_preview_dolomite;
            case R.style.KeyboardTheme_GALAXY:
                return R.drawable.keyboard_preview_galaxy;
            case R.style.KeyboardTheme_GORGEOUS:
                return R.drawable.keyboard_preview_gorgeous;
            case R.style.KeyboardTheme_ANDROID:
                return R.drawable.keyboard_preview_android;
            case R.style.KeyboardTheme_CONCISE:
                return R.drawable.keyboard_preview_concise;
        }
        throw new IllegalArgumentException("wrong inner theme style res id");
    }

    /**
     * Sorts the styles into two groups: five styles return 1 and Dolomite, Galaxy and Graphite
     * return 2. InnerKeyboardTheme returns this value from getKeyboardStyle.
     */
    public static int keyboardTypeForStyle(int styleRes) {
        switch (styleRes) {
            case R.style.KeyboardTheme_TESTPOS:
            case R.style.KeyboardTheme_WIND:
            case R.style.KeyboardTheme_CONCISE:
            case R.style.KeyboardTheme_GORGEOUS:
            case R.style.KeyboardTheme_ANDROID:
                return 1;
            case R.style.KeyboardTheme_DOLOMITE:
            case R.style.KeyboardTheme_GALAXY:
            case R.style.KeyboardTheme_GRAPHITE:
                return 2;
        }
        throw new IllegalArgumentException("wrong inner theme style res id");
    }
}
