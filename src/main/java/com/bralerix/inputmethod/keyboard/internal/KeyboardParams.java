package com.bralerix.inputmethod.keyboard.internal;

/**
 * The geometry a keyboard layout is read with: the keyboard's width, which the layout's key
 * widths are percentages of, and the height each row gets.
 */
public class KeyboardParams {
    public final int width;
    public final int rowHeight;

    public KeyboardParams(int width, int height, int rowCount) {
        this.width = width;
        this.rowHeight = rowCount > 0 ? height / rowCount : height;
    }

    /**
     * A width given in percent of the keyboard width, e.g. 10 on a 1080 px keyboard is 108 px.
     */
    public int percentOfWidth(float percent) {
        return Math.round(width * percent / 100f);
    }
}
