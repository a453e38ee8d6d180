package com.bralerix.accessibility.talkback;

import android.text.TextUtils;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;

/**
 * The keyboard's TalkBack service: spoken labels for keys that show no readable text.
 */
public class TalkBackLabelProvider {

    public boolean isEnabled() {
        return FeatureFlags.TALKBACK_ENABLED;
    }

    /**
     * The emoji's own text, which TalkBack reads out by its name; the key's label when it has no
     * text. EmojiPanel keeps it as the key's label, by which emoji are typed, recognised and kept
     * among the recents.
     */
    public String getEmojiDescription(EmojiKey key) {
        // A single-character emoji carries its code point as the key code, a longer one its text.
        String text = key.getOutputText();
        if (TextUtils.isEmpty(text) && key.getCode() > 0 && Character.isValidCodePoint(key.getCode())) {
            text = new String(Character.toChars(key.getCode()));
        }
        return TextUtils.isEmpty(text) ? key.getLabel() : text;
    }
}
