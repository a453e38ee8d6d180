/*
 * Base class for the explore-by-touch helpers: it keeps the host typed and reads the base helper's
 * accessibility-focused virtual id through reflection. Its handleHoverEvent dispatches each hover
 * event and, on hover exit, clicks whichever virtual view holds focus, so lifting the finger
 * selects the last item explored. Subclasses decide what a click does.
 */
package com.bralerix.accessibility.hover;

import android.graphics.Rect;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.bralerix.helper2.Logger2;

import java.lang.reflect.Field;

public abstract class TouchExploreHelper<T extends View> extends ExploreByTouchHelper {

    /**
     * Set once by the constructor; stays null if the field lookup fails.
     */
    Field focusedIdField;

    T hostView;

    protected Rect tempRect = new Rect();

    TouchExploreHelper(T host) {
        super(host);
        this.hostView = host;

        // private field of the helper that holds the focused virtual view id
        try {
            focusedIdField = ExploreByTouchHelper.class.getDeclaredField("mAccessibilityFocusedVirtualViewId");
            focusedIdField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger2.logError(e);
        }
    }

    public int getFocusedVirtualId() {
        int focused = INVALID_ID;
        try {
            // Reads the focused id from the base helper; on an access failure INVALID_ID is
            // returned.
            focused = focusedIdField.getInt(this);
        } catch (IllegalAccessException e) {
            Logger2.logError(e);
        }
        return focused;
    }

    abstract boolean onVirtualItemClicked(int virtualId);

    public boolean handleHoverEvent(MotionEvent event) {
        boolean handled = dispatchHoverEvent(event);
        if (MotionEvent.ACTION_HOVER_EXIT == event.getAction()) {
            // The |= keeps the result true if either the dispatch or the click handled the event.
            handled |= onVirtualItemClicked(getFocusedVirtualId());
        }
        return handled;
    }
}
