/*
 * Stand-in for the vendor class com.color.support.widget.ColorViewPager (renamed here to
 * com.calvofen): the OEM support library is not served. The support library's ViewPager does the
 * paging.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ColorViewPager extends ViewPager {
    public ColorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
