package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.latin.utils.ArrayUtils;

/**
 * Flag bit 2 marks a repeat and bit 4 suppresses output. A code of -1 means no key code.
 */
public class InputEvent {
    public EventType type;
    public CharSequence text;
    public int flags;
    public int code;
    public int touchX;
    public int touchY;
    public int pointerId;
    public long timestamp;
    public String tag;
    /**
     * The key code of a functional key (negative, such as -5 for delete); 0 for an event that
     * carries a code point or text.
     */
    public int keyCode;

    public InputEvent(EventType type, CharSequence text, String tag, int flags, int code, int touchX, int touchY, int pointerId) {
        this.type = type;
        this.text = text;
        this.flags = flags;
        this.code = code;
        this.touchX = touchX;
        this.touchY = touchY;
        this.pointerId = pointerId;
        this.tag = tag;
        // Wall-clock milliseconds taken at construction, not the time of the touch.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * True for a functional key event, which InputLogic.handleKeyEvent dispatches on keyCode;
     * characters and text go through the character path instead.
     */
    public boolean isDownEvent() {
        return keyCode < 0;
    }

    public int getFlags() {
        return flags;
    }

    public CharSequence getText() {
        return getTextToCommit();
    }

    public boolean isUnknownKey() {
        return -1 == this.code;
    }

    public boolean isRepeatFlagged() {
        return (this.flags & 2) != 0;
    }

    public boolean isSuppressed() {
        return (this.flags & 4) != 0;
    }

    /**
     * A suppressed event commits "" whatever its type. Text-carrying types return text as stored,
     * which may be null.
     */
    public CharSequence getTextToCommit() {
        CharSequence charSequence = "";
        if (isSuppressed()) {
            return charSequence;
        }
        switch (this.type) {
            case EVENT_KEYPRESS:
                return ArrayUtils.codePointToString(this.code);
            case EVENT_SOFTWARE_GENERATED_STRING:
                return this.text;
            case EVENT_GESTURE:
                return this.text;
            case EVENT_SUGGESTION_PICKED:
                return this.text;
            case EVENT_NOT_HANDLED:
                return charSequence;
            case EVENT_CURSOR_MOVE:
                return charSequence;
            case EVENT_TOGGLE:
                return charSequence;
            case EVENT_MORE_KEY:
                return charSequence;
            default:
                return charSequence;
        }
    }

    /**
     * Argument order differs from the constructor: touchX, tag, touchY.
     */
    public static InputEvent createKeyPress(int code, int touchX, String tag, int touchY, int pointerId, boolean isRepeatMode) {
        return new InputEvent(EventType.EVENT_KEYPRESS, null, tag, isRepeatMode ? 2 : 0, code, touchX, touchY, pointerId);
    }

    /**
     * Uses code -1, so isUnknownKey is true for these events. touchY and pointerId are -1.
     */
    public static InputEvent createSoftwareText(CharSequence text, int touchX) {
        return new InputEvent(EventType.EVENT_SOFTWARE_GENERATED_STRING, text, null, 0, -1, touchX, -1, -1);
    }

    /**
     * A key event: codePoint is the character (-1 for none, -4 for the text in text), keyCode the
     * functional key code (0 for none). A non-null text makes it a text event.
     */
    public static InputEvent obtain(int codePoint, int keyCode, CharSequence text, int touchX, int touchY, int flags) {
        InputEvent event = new InputEvent(text == null ? EventType.EVENT_KEYPRESS
                : EventType.EVENT_SOFTWARE_GENERATED_STRING, text, null, flags, codePoint, touchX, touchY, -1);
        event.keyCode = keyCode;
        return event;
    }

    public static InputEvent ofText(String text, int codePoint) {
        return obtain(codePoint, 0, text, -1, -1, 0);
    }

    public enum EventType {
        EVENT_NOT_HANDLED,
        EVENT_KEYPRESS,
        EVENT_TOGGLE,
        EVENT_MORE_KEY,
        EVENT_GESTURE,
        EVENT_SUGGESTION_PICKED,
        EVENT_SOFTWARE_GENERATED_STRING,
        EVENT_CURSOR_MOVE,
    }
}
