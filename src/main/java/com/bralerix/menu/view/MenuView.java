/*
 * Contract for a menu that creates its view, takes a show/hide listener, and shows, hides and
 * reports whether it is showing.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MenuView {
    View createView(Context context, ViewGroup parent);
    void setListener(CachedMenuView.MenuListener listener);
    void show(boolean isAnime);
    boolean isShowing();
    void hide(boolean isAnime);
}
