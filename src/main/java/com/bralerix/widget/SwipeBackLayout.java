/*
 * Lets the user drag the first child along one axis, chosen by dragEdge, through a ViewDragHelper
 * that receives the touch stream from onInterceptTouchEvent and onTouchEvent. The callback clamps
 * the child so that it can only move away from its edge. On release, it calls the Activity's
 * onBackPressed when the drag passed a third of the range, then animates the child back to 0,0,
 * and computeScroll drives that animation frame by frame.
 */
package com.bralerix.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's content that can be dragged away from one edge: let go past a third of the
 * way, the screen goes back; otherwise the content settles back in place.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Defaults to TOP, so without setDragEdge the content is dragged downward.
     */
    private DragEdge dragEdge = DragEdge.TOP;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    private boolean isVertical() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getChildCount() > 0 && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events that follow a down flowing to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // While settling continues, another frame is requested, so computeScroll runs again until
        // the child reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (!isVertical()) {
                return 0;
            }
            // TOP keeps top within 0..height, so the child only moves down; BOTTOM keeps it within
            // -height..0, so it only moves up. The horizontal clamp mirrors this for LEFT and
            // RIGHT.
            return dragEdge == DragEdge.TOP ? Math.max(0, Math.min(top, getHeight()))
                    : Math.min(0, Math.max(top, -getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (isVertical()) {
                return 0;
            }
            return dragEdge == DragEdge.LEFT ? Math.max(0, Math.min(left, getWidth()))
                    : Math.min(0, Math.max(left, -getWidth()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isVertical() ? getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isVertical() ? 0 : getWidth();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Example: a height of 1200 gives range / 3 = 400, so a release at top 450 goes back
            // and a release at 400 does not. abs() makes the negative offsets of BOTTOM and RIGHT
            // count the same way.
            int offset = isVertical() ? Math.abs(child.getTop()) : Math.abs(child.getLeft());
            int range = isVertical() ? getHeight() : getWidth();
            if (offset > range / 3 && getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
            // The child settles back to 0,0 even after onBackPressed.
            dragHelper.settleCapturedViewAt(0, 0);
            invalidate();
        }
    }
}
