/*
 * Final onShow and onHide forward to overridable animated variants with hasAnimation false, so
 * subclasses customize those variants instead.
 */
package com.bralerix.inputmethod.keyboard.ui.panel.base;

public abstract class ShowHidePanel extends Panel {

    @Override
    public final void onShow() {
        onShowAnimated(false);
    }

    public void onShowAnimated(boolean hasAnimation) {
    }

    @Override
    public final void onHide() {
        onHideAnimated(false);
    }

    public void onHideAnimated(boolean hasAnimation) {
    }
}
