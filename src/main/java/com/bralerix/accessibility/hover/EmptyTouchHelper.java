/*
 * Explore-by-touch helper that exposes no virtual views: it lists none, fills no nodes and turns
 * down every action and click. The host still gets the helper's hover routing, but with no virtual
 * children.
 */
package com.bralerix.accessibility.hover;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;

import java.util.List;

public class EmptyTouchHelper<T extends View> extends TouchExploreHelper<T> {

    public EmptyTouchHelper(T host) {
        super(host);
    }

    @Override
    protected int getVirtualViewAt(float x,
                              float y) {
        // No point maps to a virtual view, since none is listed as visible.
        return INVALID_ID;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action,
                             Bundle arguments) {
        // Returning false tells the framework that no action was performed.
        return false;
    }

    @Override
    boolean onVirtualItemClicked(int virtualId) {
        // Because this returns false, a hover exit through the inherited handleHoverEvent adds
        // nothing to the handled result.
        return false;
    }
}
