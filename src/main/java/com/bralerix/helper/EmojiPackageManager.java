/*
 * Keeps a process-wide list of installed emoji add-on packages as Emoji entries of type 3. Entries
 * come from explicit addPackage calls and from package install broadcasts passed to
 * onPackageChanged. Both additions skip sticker packages and anything containsEmojiPackage already
 * matches; it treats the two known package prefixes as interchangeable by last segment. A removal
 * broadcast drops the entry, resets the keyboard's emoji style if it named the removed package,
 * and reloads the emoji panel through ServiceLocator. addPackage and onPackageChanged do nothing
 * while FeatureFlags.emojiDisabled is set.
 */
package com.bralerix.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.model.app.Emoji;
import com.bralerix.receiver.PackageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackageManager implements PackageChangeListener {

    private static final String[] styleNames = {"Default", "System"};
    private static final String[] styleLabels = {"Default", "System"};
    private static final String[] styleIcons = {"emoji_style_default", "emoji_style_default"};

    private static EmojiPackageManager instance = null;
    /**
     * getEmojis hands out clones of this list, so outside code only changes it through addPackage
     * and onPackageChanged.
     */
    private ArrayList<Emoji> emojis = new ArrayList<Emoji>();

    private EmojiPackageManager() {
    }

    public synchronized static EmojiPackageManager getInstance() {
        if (instance == null) {
            instance = new EmojiPackageManager();
        }
        return instance;
    }

    /**
     * Example: with "com.emoji.ikeyboard.emoji.blue" stored, checking "com.ikeyboard.emoji.blue"
     * takes the last segment "blue", builds both prefixed candidates with type 3 like the stored
     * entries, and finds a match.
     */
    private boolean containsEmojiPackage(Emoji emoji) {
        boolean result = false;

        // first checking exactly the same
        if (emojis.contains(emoji)) {
            result = true;
        }

        if (!result) {
            // also match the same last package segment under com.emoji.ikeyboard.emoji or com.ikeyboard.emoji
            String[] split = emoji.pkgName.split("\\.");
            // split never returns null, but a name made only of dots, such as "...", splits to an
            // empty array; the length check skips the prefix lookup then.
            if (split != null && split.length >= 1) {
                String pkgName = split[split.length - 1];

                Emoji emoji1 = new Emoji();
                emoji1.pkgName = "com.emoji.ikeyboard.emoji." + pkgName;
                emoji1.type = 3;

                Emoji emoji2 = new Emoji();
                emoji2.pkgName = "com.ikeyboard.emoji." + pkgName;
                emoji2.type = 3;

                if (emojis.contains(emoji1) || emojis.contains(emoji2)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The prefixes have no trailing dot, so "com.ikeyboard.emojiX" also counts, and so do sticker
     * packages; callers exclude stickers separately.
     */
    public static boolean isEmojiPackage(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && (packageName.startsWith("com.ikeyboard.emoji")
                || packageName.startsWith("com.emoji.ikeyboard.emoji"));
    }


    public void addPackage(String pkgName) {
        if (FeatureFlags.emojiDisabled) {
            return;
        }

        // Unlike onPackageChanged, this path does not call isEmojiPackage, so any non-sticker name
        // given here is stored.
        if (TextUtils.isEmpty(pkgName) || pkgName.startsWith("com.ikeyboard.emoji.sticker")) {
            return;
        }

        Emoji emoji = new Emoji();
        emoji.pkgName = pkgName;
        emoji.type = 3;
        if (!containsEmojiPackage(emoji)) {
            emojis.add(emoji);
        }
    }

    @Override
    public void onPackageChanged(String action, String pkgName) {
        if (FeatureFlags.emojiDisabled) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The null check comes before startsWith, so a null package name in an add broadcast
            // is ignored.
            if (pkgName != null && !pkgName.startsWith("com.ikeyboard.emoji.sticker") && isEmojiPackage(pkgName)) {
                Emoji emoji = new Emoji();
                emoji.pkgName = pkgName;
                emoji.type = 3;

                if (!containsEmojiPackage(emoji)) {
                    emojis.add(emoji);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The lookup entry has no type set. ArrayList.remove drops at most the first entry
            // that equals it.
            Emoji emoji = new Emoji();
            emoji.pkgName = pkgName;
            emojis.remove(emoji);

            // reset the emoji style if emoji package has been uninstalled
            KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
            // The style is reset only when the current style string equals the removed package
            // name.
            if (settings.getEmojiStyle().equals(pkgName)) {
                settings.resetEmojiStyle();
            }

            // reload emoji panel
            EmojiPanel emojiPanel = (EmojiPanel) ServiceLocator.getService(ServiceType.SERVICE_EMOJI);
            // The panel reloads on every removal broadcast, including packages that are not emoji
            // packages, because this branch never calls isEmojiPackage.
            emojiPanel.reload();
        }
    }

    public ArrayList<Emoji> getEmojis() {
        // A shallow copy: callers cannot change the list itself, but they share the Emoji objects
        // in it.
        return (ArrayList<Emoji>) emojis.clone();
    }

    /**
     * styleNames, styleLabels and styleIcons are parallel arrays and must keep the same length.
     * Example: with both flags on, the result is [Default type 4, System type 1]. With
     * systemStyleEnabled off, it is only [Default type 4].
     */
    public List<Emoji> getStyleEmojis() {
        List<Emoji> result = new ArrayList<>();
        for (int i = 0; i < styleNames.length; i++) {
            // Index 1 is the "System" style, so it is left out entirely when systemStyleEnabled is
            // off.
            if (i == 1 && !FeatureFlags.systemStyleEnabled) continue;
            Emoji emoji = new Emoji();
            emoji.pkgName = styleNames[i];
            emoji.name = styleLabels[i];
            emoji.icon = styleIcons[i];
            // The check compares the display label, not the package name, to "Default".
            if (FeatureFlags.defaultStyleAllowed && styleLabels[i].equals("Default")) {
                emoji.type = 4;
            } else {
                emoji.type = 1;
            }
            result.add(emoji);
        }
        return result;
    }
}
