package com.bralerix.accessibility.talkback;

import android.text.TextUtils;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;

import java.util.Locale;

/**
 * The keyboard's TalkBack service: spoken labels for keys that show no readable text.
 */
public class TalkBackLabelProvider {

    public boolean isEnabled() {
        return FeatureFlags.TALKBACK_ENABLED;
    }

    /**
     * The Unicode names of the emoji's characters, e.g. "grinning face". Joiners and variation
     * selectors are left out. An emoji without a known name is described by its own text.
     */
    public String getEmojiDescription(EmojiKey key) {
        // A single-character emoji carries its code point as the key code, a longer one its text.
        String text = key.getOutputText();
        if (TextUtils.isEmpty(text) && key.getCode() > 0 && Character.isValidCodePoint(key.getCode())) {
            text = new String(Character.toChars(key.getCode()));
        }
        if (TextUtils.isEmpty(text)) {
            return key.getLabel();
        }
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            int type = Character.getType(codePoint);
            if (type == Character.FORMAT || type == Character.NON_SPACING_MARK) {
                continue;
            }
            String name = Character.getName(codePoint);
            if (name == null) {
                return text;
            }
            if (description.length() > 0) {
                description.append(' ');
            }
            description.append(name.toLowerCase(Locale.US));
        }
        return description.length() > 0 ? description.toString() : text;
    }
}
