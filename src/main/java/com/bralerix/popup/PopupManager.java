package com.bralerix.popup;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Eagerly created singleton listing the popups shown through it. A popup leaves the list when its
 * own dismissPopup runs.
 */
public class PopupManager {
    private List<BasePopup> popups;

    private static PopupManager instance = new PopupManager();

    public static PopupManager getInstance() {
        return instance;
    }

    private PopupManager() {
        popups = new ArrayList<>();
    }

    /**
     * Null arguments are ignored. A popup not yet listed is initialized with the anchor's context,
     * shown and added once it shows. A listed one is only shown again, and only if it is hidden.
     */
    public void showPopup(View anchorView, BasePopup popup) {
        if (anchorView == null || popup == null) {
            return;
        }

        if (popups.contains(popup)) {
            if (popup.isShowing()) {
                return;
            }

            popup.showPopup(anchorView);
        } else {
            popup.initPopup(anchorView.getContext());
            popup.showPopup(anchorView);
            // A popup whose window refused to show (an anchor without a window) is not listed.
            if (popup.isShowing()) {
                popups.add(popup);
            }
        }
    }

    public void dismissPopup(BasePopup popup) {
        if (popup != null) {
            popup.dismissPopup();
        }
    }

    public void dismissAll() {
        if (popups == null || popups.size() <= 0) {
            return;
        }
        // Iterates over a copy because each dismissPopup calls removePopup. Changing the live list
        // inside the loop would throw ConcurrentModificationException.
        List<BasePopup> basePopupList = new ArrayList<>();
        basePopupList.addAll(popups);
        for (BasePopup basePopup : basePopupList) {
            if (basePopup != null) {
                basePopup.dismissPopup();
            }
        }
        basePopupList.clear();
        popups.clear();
    }

    public void removePopup(BasePopup popup) {
        if (popup == null) {
            return;
        }
        popups.remove(popup);
    }

    public boolean hasPopups() {
        return popups != null && !popups.isEmpty();
    }
}
