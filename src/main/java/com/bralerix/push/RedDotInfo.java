package com.bralerix.push;

import com.bralerix.application.AppContext;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * The red dots of a push message, one state per place: 0 none, 1 pending (the dot shows), 2 seen.
 * PushMessageHelper stores the fourteen states as one string of digits, "msg", in the order of
 * the fields below; getState and setState read and write one digit of it.
 */
public class RedDotInfo {
    public int kbTheme;
    public int kbEmojiFont;
    public int apTheme;
    public int apFont;
    public int apSound;
    public int apEmoji;
    public int apSticker;
    public int kbGif;
    public int kbSticker;
    public int kbEmojiArt;
    public int kbEmotion;
    public int menuCoolfont;
    public int menuStyle;
    public int stickerRight;

    /**
     * The places, in the order of their digits.
     */
    public enum RedDotType {
        RD_KB_THEME, RD_KB_EMOJI_FONT, RD_AP_THEME, RD_AP_FONT, RD_AP_SOUND, RD_AP_EMOJI,
        RD_AP_STICKER, RD_KB_GIF, RD_KB_STICKER, RD_KB_EMOJI_ART, RD_KB_EMOTION,
        RD_MENU_COOLFONT, RD_MENU_STYLE, RD_STICKER_RIGHT
    }

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    }

    /**
     * 0 when no message has set the place.
     */
    public static int getState(RedDotType type) {
        String states = settings().getMessage();
        int index = type.ordinal();
        if (states == null || index >= states.length() || !Character.isDigit(states.charAt(index))) {
            return 0;
        }
        return states.charAt(index) - '0';
    }

    /**
     * Places before this one that no message has set are stored as 0.
     */
    public static synchronized void setState(RedDotType type, int state) {
        String states = settings().getMessage();
        StringBuilder builder = new StringBuilder(states == null ? "" : states);
        while (builder.length() <= type.ordinal()) {
            builder.append('0');
        }
        builder.setCharAt(type.ordinal(), Character.forDigit(state, 10));
        PrefUtils.putString(AppContext.getContext(), "msg", builder.toString());
        settings().setMessage(builder.toString());
    }
}
