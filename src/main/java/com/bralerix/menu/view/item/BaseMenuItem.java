package com.bralerix.menu.view.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One entry of the keyboard menu grid. MenuLayout puts the view of createView into a card, routes
 * a tap on the card to getItemListener, and tells the item when the menu has been shown
 * (onShown) and hidden (onHidden).
 */
public abstract class BaseMenuItem {
    protected View rootView;

    public abstract String getTitle();

    public abstract ItemActionListener getItemListener();

    /**
     * The id by which two builds of the menu are compared: the title, unless an item names
     * another.
     */
    public String getId() {
        return getTitle();
    }

    /**
     * Subclasses build the view and keep it in rootView. A view from an earlier call leaves its
     * card first.
     */
    public View createView(LayoutInflater inflater) {
        if (rootView != null) {
            onDetach();
        }
        return rootView;
    }

    /**
     * Runs each time the menu has been shown; items with a red dot or a live state update their
     * view here.
     */
    public void refreshRedPoint() {
    }

    public void onShown() {
        refreshRedPoint();
    }

    public void onHidden() {
        onDetach();
    }

    /**
     * The item's view leaves its card.
     */
    public void onDetach() {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public interface ItemActionListener {
        void onItemAction(BaseMenuItem item);
    }
}
