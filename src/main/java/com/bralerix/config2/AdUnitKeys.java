/*
 * Holds ad placement keys and theme name lists as static fields, filled once when the class is
 * first loaded. With FeatureFlags.configKeysEnabled, the three placements are looked up through
 * ScreenUtils.getConfigString by key; otherwise fixed suffix strings are used.
 */
package com.bralerix.config2;

import com.common.config.FeatureFlags;
import com.bralerix.helper2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AdUnitKeys {
    public static String keyboardEmojiAdPlacement;
    public static String moreThemeAdPlacement;
    public static String newsFeedAdPlacement;
    public static String[] themeNames;
    public static List<String> testThemeNames;
    static {
        if (FeatureFlags.configKeysEnabled) {
            keyboardEmojiAdPlacement = ScreenUtils.getConfigString("kk_comn_kbd_emj_ucent_icon_ads");
            moreThemeAdPlacement = ScreenUtils.getConfigString("kk_more_theme_ad");
            newsFeedAdPlacement = ScreenUtils.getConfigString("null");
        } else {
            keyboardEmojiAdPlacement = "_keyboard_emoji_ucenter_icon_ads";
            moreThemeAdPlacement = "_more_theme_native";
            newsFeedAdPlacement = "_news_feed_native";

        }
        // The theme lists are filled the same way in both branches; testThemeNames is a mutable
        // ArrayList.
        themeNames = new String[] {"Default", "System"};
        testThemeNames = new ArrayList<String>();
        testThemeNames.add("Wind");
        testThemeNames.add("TestPos");
        testThemeNames.add("Game KB");

    }

}
