package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that a menu item opens in place of the menu grid. show adds the page to the menu's pop
 * container, tagged with this popup; the container then shows the title and hides the grid until
 * the page is dismissed.
 */
public abstract class MenuPopup {
    private View popView;
    private String title;
    private MenuPopupListener showListener;
    private MenuPopupListener dismissListener;

    /**
     * Builds the page's content.
     */
    protected abstract View createView(Context context);

    public boolean isShowing() {
        return popView != null && popView.getParent() != null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The page covers the height of the view containerId, the menu's area, when that is laid out;
     * otherwise it fills the container.
     */
    public void show(Context context, ViewGroup container, int containerId, String title) {
        if (isShowing()) {
            return;
        }
        this.title = title;
        popView = createView(context);
        popView.setTag(this);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        View area = container.getRootView().findViewById(containerId);
        if (area != null && area.getHeight() > 0) {
            height = area.getHeight();
        }
        container.addView(popView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (showListener != null) {
            showListener.onPopupEvent(this);
        }
    }

    public void dismiss(ViewGroup container) {
        if (popView == null) {
            return;
        }
        container.removeView(popView);
        popView = null;
        if (dismissListener != null) {
            dismissListener.onPopupEvent(this);
        }
    }

    public void setOnShowListener(MenuPopupListener listener) {
        showListener = listener;
    }

    public void setOnDismissListener(MenuPopupListener listener) {
        dismissListener = listener;
    }
}
