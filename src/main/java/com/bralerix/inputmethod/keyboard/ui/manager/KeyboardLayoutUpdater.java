package com.bralerix.inputmethod.keyboard.ui.manager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Fits the keyboard container to the keyboard set up for the editor: the container wraps the
 * keyboard again, whatever height a resize gave it, its width follows the mode, and the keyboard
 * view is measured anew.
 */
public class KeyboardLayoutUpdater {

    private KeyboardLayoutUpdater() {
    }

    public static void updateLayout(Context context) {
        RelativeLayout container = BoardManager.getKeyboardContainer();
        if (container == null) {
            return;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Floating, the keyboard's own width; docked, the full width again, unless the one-hand
            // views size it (KeyboardPanelController.showOneHandViews).
            if (InputViewManager.getInstance().isGameKeyboard()) {
                params.width = BoardManager.getKeyboardWidth();
            } else if (!KeyboardSettings.isOneHandEnabled()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            container.setLayoutParams(params);
        }
        KeyboardView keyboardView = BoardManager.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.refreshLayout();
        }
    }
}
