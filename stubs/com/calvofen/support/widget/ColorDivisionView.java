/*
 * Stand-in for the vendor class com.color.support.widget.ColorDivisionView (renamed here to
 * com.calvofen): the OEM support library is not served. A horizontal row that a subclass fills
 * with a left and a right text.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorDivisionView extends LinearLayout {
    protected TextView leftText;
    protected TextView rightText;

    public ColorDivisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
