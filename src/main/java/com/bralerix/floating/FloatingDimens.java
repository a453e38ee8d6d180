/*
 * Static helpers for floating-keyboard sizes: 64 dp in pixels, shifting an already laid-out view,
 * and a status-bar height fetched lazily into a static field until reset.
 */
package com.bralerix.floating;

import android.view.View;

import com.bralerix.application.AppContext;
import com.bralerix.helper2.DimenUtils;

public class FloatingDimens {
    private static int cachedHeight = 0;

    public static int get64DpPx() {
        return DimenUtils.dpToPx(AppContext.getContext(), 64.0F);
    }

    public static void offsetView(View view, int dx, int dy) {
        if (view != null) {
            view.layout(view.getLeft() + dx, view.getTop() + dy,
                    view.getRight() + dx, view.getBottom() + dy);
        }
    }

    public static int getCachedHeight() {
        // Zero also means "not fetched", so a zero height is fetched again on every call.
        if (cachedHeight == 0) {
            cachedHeight = ScreenHelper.getStatusBarHeight(AppContext.getContext());
        }
        return cachedHeight;
    }

    public static void resetCachedHeight() {
        cachedHeight = 0;
    }
}
