package com.bralerix.menu.view.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The menu's pop container. It tells its listener the title when a MenuPopup's page comes in, and
 * that the grid is back when the last page has gone.
 */
public class PopViewGroup extends FrameLayout {
    private PopListener popListener;

    public PopViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopListener(PopListener listener) {
        popListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (popListener != null && child.getTag() instanceof MenuPopup) {
            popListener.onPopTitleChanged(((MenuPopup) child.getTag()).getTitle());
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (popListener == null || !(child.getTag() instanceof MenuPopup)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != child && view.getTag() instanceof MenuPopup) {
                return;
            }
        }
        popListener.onPopShown();
    }

    public interface PopListener {
        /**
         * The pages are gone and the grid shows again.
         */
        void onPopShown();

        void onPopTitleChanged(String title);
    }
}
