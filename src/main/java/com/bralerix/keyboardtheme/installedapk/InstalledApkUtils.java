package com.bralerix.keyboardtheme.installedapk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of a theme pack: which theme attributes a pack may supply, and the resource name it gives
 * each one (the attribute name in snake case, keyTextColor becoming key_text_color).
 */
public class InstalledApkUtils {

    private static final Set<String> APK_THEME_KEYS = new HashSet<>(Arrays.asList(
            "keyboardBackground", "keyboardBackgroundVideo", "keyBackground", "functionalKeyBackground",
            "keyTextColor", "keyHintLetterColor", "keyPreviewBG", "keyPreviewTextColor",
            "gestureTrailColor", "colorSuggested", "colorTypedWord", "colorAutoCorrect",
            "emojiTabLabelColor", "emojiBaseContainerColor", "emojiCategoryIconStyle",
            "suggestionMenuButton", "suggestionMenuTheme", "suggestionMenuHide",
            "moreKeysKeyboardKeyTextColor"));

    public static boolean isApkThemeKey(String name) {
        return name != null && APK_THEME_KEYS.contains(name);
    }

    public static String toResourceName(String key) {
        if (key == null) {
            return null;
        }
        StringBuilder name = new StringBuilder(key.length() + 8);
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    name.append('_');
                }
                name.append(Character.toLowerCase(c));
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }
}
