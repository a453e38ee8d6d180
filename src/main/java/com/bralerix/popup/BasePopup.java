/*
 * Base for popups tracked by PopupManager: a subclass builds popupWindow in initPopup and displays
 * it in showPopup. dismissPopup closes the window, unregisters the popup and drops the window, so
 * the next show builds it again.
 */
package com.bralerix.popup;

import android.content.Context;
import android.view.View;

public abstract class BasePopup {
    protected DismissablePopupWindow popupWindow;

    protected abstract void initPopup(Context context);
    protected abstract void showPopup(View anchorView);

    protected void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PopupManager.getInstance().removePopup(this);
        popupWindow = null;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
