package com.bralerix.inputmethod.keyboard;

import android.graphics.drawable.Drawable;

import com.bralerix.inputmethod.keyboard.internal.KeyState;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

/**
 * One key of a Keyboard: what it types (code, or outputText for code -4), how it is labelled,
 * and where it sits, in pixels of its keyboard. The hit box may be larger than the drawn key. The
 * params, hint label and more keys are taken for the emoji keys' constructor; a plain key has
 * none of them.
 */
public class Key {
    /**
     * The state set a key is drawn in when it is neither pressed nor checked.
     */
    public static final int[] KEY_STATE_SET = new int[0];

    private final String label;
    private final int iconId;
    private final int code;
    private final String outputText;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int hitWidth;
    private final int hitHeight;

    public Key(KeyboardParams params, String label, String hintLabel, int iconId, int code, String outputText,
               int width, int height, int x, int y, int hitWidth, int hitHeight, String[] moreKeys) {
        this.label = label;
        this.iconId = iconId;
        this.code = code;
        this.outputText = outputText;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The hit box is centred on the drawn key, so a key of 90 px with a hit width of 100 px also
     * takes touches 5 px to each side.
     */
    public boolean isOnKey(int touchX, int touchY) {
        int left = x - (hitWidth - width) / 2;
        int top = y - (hitHeight - height) / 2;
        return touchX >= left && touchX < left + hitWidth && touchY >= top && touchY < top + hitHeight;
    }

    /**
     * The icon set's drawable for this key's icon id, or null for a key drawn by its label. The
     * state, when given, is applied to the drawable.
     */
    public Drawable getIcon(KeyboardIconsSet iconsSet, int alpha, KeyState state) {
        if (iconsSet == null || iconId == 0) {
            return null;
        }
        Drawable icon = iconsSet.getIconDrawable(iconId);
        if (icon != null) {
            icon.setAlpha(alpha);
            icon.setState(state != null ? state.getStateSet() : KEY_STATE_SET);
        }
        return icon;
    }
}
