package com.bralerix.inputmethod.keyboard.pop;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A popup shown inside the keyboard's popup or floating container. PopupManager shows at most one
 * at a time and routes back presses to it.
 */
public interface KeyboardPop {
    void show(ViewGroup parentView, PopInfo data);

    void dismiss(Bundle data);

    /**
     * Binds the data given to show; called on every show, before the view is attached.
     */
    void onData(PopInfo data);

    void onDestroy();

    boolean isDismissable();

    boolean isInterceptBack();

    /**
     * True to attach to the floating container instead of the popup container.
     */
    boolean isFloating();

    boolean isOverlay();

    boolean isShowing();

    /**
     * Returns true when the back key was consumed.
     */
    boolean onBackPressed();
}
