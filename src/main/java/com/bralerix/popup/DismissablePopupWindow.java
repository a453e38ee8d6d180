/*
 * A PopupWindow that calls an optional listener before every dismiss and that refuses to show
 * unless its parent is attached to a window.
 */
package com.bralerix.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.common.config.FeatureFlags;
import com.bralerix.helper2.ScreenUtils;

public class DismissablePopupWindow extends PopupWindow {
    private DismissListener listener;

    public interface DismissListener {
        void onDismiss();
    }

    public DismissablePopupWindow(final View contentView, final int width, final int height) {
        super(contentView, width, height);
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, so the listener sees the window still open.
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A parent without a window token is skipped silently, and isShowing then stays false.
        // With the flag on and a notched screen, clipping is turned off so the window may extend
        // past the screen bounds.
        if (parent != null && parent.getWindowToken() != null) {
            if (FeatureFlags.POPUP_NO_CLIPPING
                    && ScreenUtils.hasNotch()) {
                setClippingEnabled(false);
            }
            super.showAtLocation(parent, gravity, x, y);
        }
    }
}
