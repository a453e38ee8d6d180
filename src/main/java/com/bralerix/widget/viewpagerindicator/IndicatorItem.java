package com.bralerix.widget.viewpagerindicator;

/**
 * An entry of a tab strip. index is the first pager page the entry stands for.
 */
public class IndicatorItem {
    public int index;
}
