/*
 * Announces the menu for accessibility when it is shown. The hide callback and the update and
 * destroy hooks do nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.background;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.menu.view.CachedMenuView;

/**
 * 键盘上部菜单
 */

public class MenuEntry extends BaseEntry implements CachedMenuView.MenuListener {

    @Override
    public void onShow() {
        // Uses the view's context, so init must have run before the menu shows.
        AccessibilityAnnouncer.announce(view.getContext(), view.getContext().getString(R.string.menu_ann_tb));
    }

    @Override
    public void onHide() {

    }

    @Override
    protected void update(Object model) {

    }

    @Override
    protected void destroy() {

    }
}
