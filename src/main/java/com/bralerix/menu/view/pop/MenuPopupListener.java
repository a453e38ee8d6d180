package com.bralerix.menu.view.pop;

/**
 * Told when a menu popup is shown or dismissed.
 */
public interface MenuPopupListener {
    void onPopupEvent(MenuPopup popup);
}
