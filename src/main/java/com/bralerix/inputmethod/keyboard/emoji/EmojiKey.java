/*
 * Extends Key with emoji data: a skin-tone index, an icon resource id and a skin-tone-variant
 * flag, all fixed at construction. getIcon asks the settings service and feature flags whether any
 * icon is drawn at all, and otherwise defers to Key.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.internal.KeyState;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * Key whose label, once set here, replaces the one given to Key, with a skin-tone index and an
 * optional icon resource.
 */
public class EmojiKey extends Key {
    private Resources resources = null;
    private int iconResId = -1;
    public int count = 1;
    private int skinToneIndex;
    private String label;
    private boolean skinToneVariant;

    public EmojiKey(KeyboardParams params, String popupCharacters, String hintLabel, int moreKeysColumnAndFlags, int labelFlags, String outputText, int width, int height, int x, int y, int hitWidth, int hitHeight, Resources resources, int iconResId) {
        // Shorter form for keys that are not skin-tone variants.
        this(params, popupCharacters, hintLabel, moreKeysColumnAndFlags, labelFlags, outputText, width, height, x, y, hitWidth, hitHeight, resources, iconResId, false);
    }

    public EmojiKey(KeyboardParams params, String popupCharacters, String hintLabel, int moreKeysColumnAndFlags, int labelFlags, String outputText, int width, int height, int x, int y, int hitWidth, int hitHeight,
                    Resources resources, int iconResId, boolean skinToneVariant) {
        // The super constructor gets 0 in place of moreKeysColumnAndFlags, which carries the icon
        // drawable id; the 14th argument carries the skin-tone index.
        super(params, popupCharacters, hintLabel, 0, labelFlags, outputText, width, height, x, y, hitWidth, hitHeight, null);
        this.iconResId = moreKeysColumnAndFlags;
        this.resources = resources;
        this.skinToneIndex = iconResId;
        this.skinToneVariant = skinToneVariant;
    }

    @Override
    public Drawable getIcon(KeyboardIconsSet params, int alpha, KeyState state) {
        KeyboardSettings setting = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
        // With useSettingsIcon on, the icon is hidden when hideEmojiIcon is set or the settings
        // report the system or default style. With it off, only the emoji style read from the
        // settings is checked. A null return means this key draws no icon.
        if (FeatureFlags.useSettingsIcon) {
            if (FeatureFlags.hideEmojiIcon) {
                return null;
            }

            if (setting.isSystemOrDefaultStyle()) {
                return null;
            }
        } else {
            if (KeyboardSettings.isSystemStyle(setting.getEmojiStyle())) {
                return null;
            }
        }

        // The state argument is not forwarded; Key receives null in its place.
        return super.getIcon(params, alpha, null);
    }

    public int getSkinToneIndex() {
        return skinToneIndex;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSkinToneVariant() {
        return skinToneVariant;
    }

    /**
     * Passing null makes getLabel fall back to the label given to Key.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        // The override starts as null, so until setLabel is called the label comes from Key.
        return label != null ? label : super.getLabel();
    }
}
