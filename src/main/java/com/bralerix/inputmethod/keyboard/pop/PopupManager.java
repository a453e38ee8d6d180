/*
 * Keeps at most one keyboard popup on screen through a lazily created singleton. show() dismisses
 * the current popup, then either reuses the most recently dismissed instance, if it has the
 * requested class, or creates one by reflection. It attaches the popup to the root view or the
 * popup container and tells the listeners. dismissCurrent() dismisses the popup, keeps it through
 * a weak reference for reuse, notifies listeners and clears it. Every query method reports false
 * when nothing is current.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.os.Bundle;

import com.bralerix.helper2.Logger2;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class PopupManager {

    private static PopupManager instance = null;
    private KeyboardPop currentPopup;
    /**
     * Held weakly so an unused cached popup can be garbage-collected; a null get() forces a new
     * instance.
     */
    private WeakReference<KeyboardPop> lastPopup;
    private List<PopupListener> listeners;

    public interface PopupListener {
        void onPopupShown(Class clz);

        void onPopupDismissed(Class clz);
    }

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void show(Class cls, PopInfo data) {
        // 每次只展示一个弹窗
        dismissAll();
        Object popupObj;
        // Because dismissAll has just moved the current popup here, showing the same class twice
        // in a row reuses that instance together with its inflated view.
        KeyboardPop cached = lastPopup == null ? null : lastPopup.get();
        if (cached == null || cached.getClass() != cls) {
            try {
                // Needs an accessible no-argument constructor; on failure the error is logged and
                // nothing is shown, although the previous popup is already closed.
                popupObj = cls.newInstance();
            } catch (Exception e) {
                Logger2.logError(e);
                return;
            }
        } else {
            popupObj = cached;
        }
        // A class that can be instantiated but is not a KeyboardPop throws here, after dismissAll
        // has already run.
        if (!(popupObj instanceof KeyboardPop)) {
            throw new RuntimeException("class must be KeyboardPop");
        }
        KeyboardPop keyboardPop = (KeyboardPop) popupObj;
        currentPopup = keyboardPop;
        // Floating popups attach to the keyboard root view and all others to the popup container.
        if (keyboardPop.isFloating()) {
            keyboardPop.show(BoardManager.getRootView(), data);
        } else {
            keyboardPop.show(BoardManager.getPopContainer(), data);
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (PopupListener listener : listeners) {
                if (listener != null) {
                    listener.onPopupShown(cls);
                }
            }
        }
    }

    public boolean isShowing() {
        return currentPopup != null && currentPopup.isShowing();
    }

    public void dismissAll() {
        dismissCurrent(null);
    }

    public void refresh() {
        // Calls onDestroy without dismissing; currentPopup stays set.
        if (currentPopup != null) {
            currentPopup.onDestroy();
        }
    }

    public void dismissCurrent(Bundle data) {
        if (currentPopup != null) {
            currentPopup.dismiss(data);
            lastPopup = new WeakReference<>(currentPopup);
            if (listeners != null && !listeners.isEmpty()) {
                for (PopupListener listener : listeners) {
                    if (listener != null) {
                        listener.onPopupDismissed(currentPopup.getClass());
                    }
                }
            }
            // Cleared last, because the listener loop above reads currentPopup's class.
            currentPopup = null;
        }
    }

    public boolean isDismissable() {
        return currentPopup != null && currentPopup.isDismissable();
    }

    public boolean handleBack() {
        // Short-circuits: back is handled only when a current popup is still showing and its
        // onBackPressed returns true.
        return currentPopup != null && currentPopup.isShowing() && currentPopup.onBackPressed();
    }

    public boolean isInterceptBack() {
        return currentPopup != null && currentPopup.isInterceptBack();
    }

    public boolean isOverlay() {
        return currentPopup != null && currentPopup.isOverlay();
    }

    /**
     * Drops the cached instance, so the next show creates a fresh popup even for the same class.
     */
    public void clearLastPopup() {
        lastPopup = null;
    }
}
