package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One entry of the function strip: which entry it is and on which side of the strip it sits.
 */
public class EntryModel {

    public enum EntryPos {
        POS_LEFT, POS_CENTER, POS_RIGHT
    }

    public enum EntryType {
        MENU, THEME, MORE_SUGGESTION, VOICE, HIDE_KEYBOARD, RECOMMEND, AD, PASTE
    }

    private final EntryType type;
    private final EntryPos pos;

    public EntryModel(EntryType type, EntryPos pos) {
        this.type = type;
        this.pos = pos;
    }

    public EntryType getType() {
        return type;
    }

    public EntryPos entryPos() {
        return pos;
    }

    /**
     * The name of the entry's icon in the themes, or null for an entry that themes do not draw.
     */
    public String getThemeImageName() {
        switch (type) {
            case MENU:
                return "suggestionMenuButton";
            case THEME:
                return "suggestionMenuTheme";
            case HIDE_KEYBOARD:
                return "suggestionMenuHide";
            default:
                return null;
        }
    }
}
