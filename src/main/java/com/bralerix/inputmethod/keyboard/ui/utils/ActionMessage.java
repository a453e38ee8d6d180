/*
 * Wraps one keyboard UI event as an EventType plus an untyped payload. MessageConfig is one
 * payload shape: a keyboard type combined with either a width and flag, or a text and start/end
 * range with a flag. Receivers must switch on action and cast data to whatever that event carries,
 * so sender and receiver have to agree on the payload for each event type.
 */
package com.bralerix.inputmethod.keyboard.ui.utils;

public class ActionMessage {
    public EventType action;
    public Object data;

    /**
     * Neither constructor sets every field: the first leaves text, start, end, animated and
     * visible at their defaults, and the second leaves width, enabled and visible at theirs.
     */
    public static class MessageConfig {
        public boolean animated;
        public int end;
        public boolean enabled;
        public int start;
        public String text;
        public int type;
        public boolean visible;
        public int width;

        /**
         * The third argument is stored in enabled; visible is not assigned here.
         */
        public MessageConfig(int kbdType, int kbdWidth, boolean szcVisible) {
            this.type = kbdType;
            this.width = kbdWidth;
            this.enabled = szcVisible;
        }

        /**
         * The boolean argument is stored in animated, and the two ints become the start and end of
         * a range.
         */
        public MessageConfig(int kbdType, String szcName, int szcPrev, int szcNext, boolean suggestionsVisible) {
            this.type = kbdType;
            this.text = szcName;
            this.start = szcPrev;
            this.end = szcNext;
            this.animated = suggestionsVisible;
        }
    }

    public enum EventType {
        FUNCTION_ANIM_KAPPI,
        FUNCTION_ANIM_OPTION,
        FUNCTION_ANIM_STICKER,
        FUNCTION_KAPPI_SHOW,
        FUNCTION_KAPPI_HIDE,
        FUNCTION_SWITCH_ENTRY,
        FUNCTION_MEME_STATE,
        FUNCTION_MAGIC_CHECK,
        FUNCTION_MAGIC_ICON_UPDATE,
        FUNCTION_MAGIC_ICON_LAYOUT_UPDATE,
        FUNCTION_HIDE_MORE_SUGGESTION,
        FUNCTION_SHOW_MORE_SUGGESTIONS,
        FUNCTION_REFRESH_MENU_BUTTON,
        FUNCTION_SUGGESTED_WORD_DELETED,
        KEYBOARD_REFRESH,
        KEYBOARD_START,
        KEYBOARD_RM_REPEAT_KEY,
        KEYBOARD_RM_LONG_PRESS,
        KEYBOARD_SHOW_MORE,
        KEYBOARD_SHOW_PANEL,
        KEYBOARD_HIDE_PANEL,
        KEYBOARD_MOVE_TASK,
        KEYBOARD_SWITCH_BG_NORMAL,
        KEYBOARD_CODE_PRESS,
        KEYBOARD_CODE_INPUT,
        KEYBOARD_CODE_RELEASE,
        KEYBOARD_CODE_TEXT,
        KEYBOARD_CODE_FEEDBACK,
        DICTIONARY_AVAILABLE,
        AUTO_CALC
    }

    /**
     * Builds a message with a null payload, so receivers of payload-less events must not read
     * data.
     */
    public ActionMessage(EventType action) {
        this(action, null);
    }

    public ActionMessage(EventType action, Object data) {
        this.action = action;
        this.data = data;
    }
}
