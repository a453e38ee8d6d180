/*
 * Keeps one menu panel cached behind a weak reference and hands it back from createView,
 * refreshing its items in the background instead of rebuilding the whole view. A new MenuLayout
 * and MenuItemFactory are built on the first call, after the panel was garbage collected, or while
 * a refresh is still pending. Otherwise the cached panel is returned at once, and a single-thread
 * executor rebuilds the item list. The result comes back through the handler, and setList runs
 * only if the item ids differ. show and hide do nothing, and isShowing returns false, until a
 * panel exists.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.menu.view.account.MenuItemFactory;
import com.bralerix.menu.view.item.BaseMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedMenuView implements MenuView {

    /**
     * Weak, so the cached panel can be collected once nothing else holds it; createView then
     * builds a new one.
     */
    protected WeakReference<MenuLayout> menuRef;

    protected MenuListener menuListener;

    /**
     * True from the moment a background refresh is queued until its result is posted back. While
     * it is true, createView behaves as if there were no cache and builds afresh.
     */
    protected boolean isUpdating = false;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the posted results run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The newest layout's, kept so that its popups' showing state survives a rebuild of the items.
     */
    private MenuItemFactory factory;

    private MenuLayout createMenu(final Context context, ViewGroup parent) {
        final MenuLayout layout = new MenuLayout(context, parent);
        factory = new MenuItemFactory(layout.getPopContainer());
        ArrayList<BaseMenuItem> items = factory.buildMenuItems(context);
        layout.setItems(items);
        layout.setMenuListener(menuListener);
        menuRef = new WeakReference<>(layout);
        return layout;
    }

    @Override
    public View createView(final Context context, final ViewGroup parent) {
        View menu;
        if (menuRef == null || menuRef.get() == null || isUpdating) {
            menu = createMenu(context, parent);
            isUpdating = false;
            return menu;
        }
        menu = menuRef.get();
        final MenuLayout layout = (MenuLayout) menu;
        // rebuild the items in the background and only refresh the cached menu if they changed
        isUpdating = true;
        // Captured in a local so the background task keeps using this factory even if a later
        // createMenu replaces the field.
        final MenuItemFactory itemFactory = factory;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<BaseMenuItem> newItems = itemFactory.buildMenuItems(context);
                if (!sameItems(layout.items, newItems)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (layout != null) {
                                layout.setList(newItems);
                            }
                            isUpdating = false;
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isUpdating = false;
                        }
                    });
                }
            }
        });
        return menu;
    }

    @Override
    public void setListener(MenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void show(boolean isAnime) {
        // Does nothing before createView or once the cached layout has been collected.
        MenuLayout layout = menuRef != null ? menuRef.get() : null;
        if (layout != null) {
            layout.showMenu(isAnime);
        }
    }

    @Override
    public boolean isShowing() {
        if (menuRef == null) {
            return false;
        }
        MenuLayout layout = menuRef.get();
        if (layout == null) {
            return false;
        }
        // Showing means the cached panel is currently attached to a parent view.
        return layout.getParent() != null;
    }

    /**
     * True only for lists of equal size whose ids match position by position, so [a, b] against
     * [b, a] counts as changed and leads to setList.
     */
    protected boolean sameItems(List<BaseMenuItem> items1, List<BaseMenuItem> items2) {
        boolean isSame = false;
        if (items1.size() == items2.size()) {
            for (int i = 0; i < items1.size(); i++) {
                BaseMenuItem item1 = items1.get(i);
                BaseMenuItem item2 = items2.get(i);
                if (!item1.getId().equals(item2.getId())) {
                    return false;
                }
            }
            isSame = true;
        }
        return isSame;
    }

    @Override
    public void hide(boolean isAnime) {
        if (menuRef == null) {
            return;
        }
        MenuLayout menu = menuRef.get();
        if (menu != null) {
            menu.hideMenu(isAnime);
        }
    }

    public interface MenuListener {
        void onShow();

        void onHide();
    }
}
