/*
 * Fluent builder that collects the settings of a plain menu item and copies them into a new
 * BaseMenuItem2 in build; each setter returns the builder for chaining.
 */
package com.bralerix.menu.view.item;

import android.graphics.drawable.Drawable;

import com.bralerix.push.RedDotInfo;

public class MenuItemBuilder {
    protected String title = "";
    protected String description = "";

    protected BaseMenuItem2.ItemClickListener clickListener = null;
    protected BaseMenuItem2.RedPointChecker visibilityChecker = null;
    /**
     * -1 means no resource, so an item built with this default takes the drawable path in
     * createView.
     */
    protected int iconResource = -1;
    protected Drawable icon = null;
    private RedDotInfo.RedDotType redPointStyle = null;
    private boolean redPointVisible = false;

    public MenuItemBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public MenuItemBuilder setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public MenuItemBuilder setRedPointStyle(RedDotInfo.RedDotType redPointStyle) {
        this.redPointStyle = redPointStyle;
        return this;
    }

    public MenuItemBuilder setClickListener(BaseMenuItem2.ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MenuItemBuilder setVisibilityChecker(BaseMenuItem2.RedPointChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
        return this;
    }

    public MenuItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseMenuItem2 build() {
        BaseMenuItem2 menuItem = new BaseMenuItem2();
        menuItem.setTitle(title);
        menuItem.setDescription(description);
        menuItem.setIconResource(iconResource);
        menuItem.setClickListener(clickListener);
        menuItem.setVisibilityChecker(visibilityChecker);
        // The red dot state is looked up once here through setRedDotType, and only when a style
        // was given; otherwise the item's flag stays false.
        if (redPointStyle != null) {
            menuItem.setRedDotType(redPointStyle);
        }
        if (redPointVisible) {
            menuItem.setRedPointVisible(true);
        }
        return menuItem;
    }
}
