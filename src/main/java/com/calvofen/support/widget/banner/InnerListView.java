/*
 * A ListView that works as a scrollable child of a StickScrollView and shares vertical drags with
 * it. While the parent is stuck, a down event asks the parent not to intercept. When the list is
 * at its top and the finger moves down, the list hands the drag back, unsticks the parent and
 * scrolls the sibling children to top. A fling that reaches the top while the parent is stuck
 * continues as a fling of the parent. A fixed height and header offsets arrive through the
 * listener methods and apply on the next measure.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class InnerListView extends ListView implements
		ScrollContentView.ScrollContentListener, StickScrollView.InnerScrollChild {

	/**
	 * Set through onInnerTouchStart and cleared on up or cancel. While it is true,
	 * onInterceptTouchEvent takes the event stream away from the list's rows.
	 */
	private boolean dragging;
	private int maxHeight = -1;
	private int lastTouchY;
	private StickScrollView parentScrollView;
	private int headerTop;
	private int headerBottom;
	/**
	 * Multiplier that turns the overscroll delta into a parent fling velocity; for example, a
	 * delta of -10 becomes a fling of -300.
	 */
	private int flingFactor = 30;
	private int overScrollCount = 3;

	public InnerListView(Context context, AttributeSet attrs) {
		this(context, attrs,
				android.R.attr.listViewStyle);
	}

	public InnerListView(Context context, AttributeSet attrs, int defAttr) {
		super(context, attrs, defAttr);
		if (Build.VERSION.SDK_INT < 21) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private void setParentScrollAble(boolean flag) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}
	}

	@Override
	public void setHeaderOffsets(int top, int bottom) {
		this.headerTop = top;
		this.headerBottom = bottom;
	}

	@Override
	public void onInnerTouchStart(MotionEvent event) {
		dragging = true;
	}

	@Override
	public void scrollToTop(boolean animated) {
		// The list jumps to position 0 with setSelection, and only when item 0 is not already
		// shown at offset zero; an empty list is left as is.
		if (getChildCount() >= 1) {
			if ((getFirstVisiblePosition() != 0 ||
					getChildAt(0) == null ||
					getChildAt(0).getTop() != 0)) {
				setSelection(0);
			}
		}
	}

	@Override
	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	/**
	 * Called when header offsets has changed
	 * 
	 * @param top header offset
	 * @param bottom header offset
	 */
	protected void onHeaderOffsetsChanged(final int top, final int bottom) {
	}

	@Override
	public void onInnerTouchEnd(MotionEvent event) {
		dragging = false;
	}

	@Override
	public boolean isAtTop() {
		// True only when item 0 is the first visible row and its top is at or below the list's top
		// edge; an empty list is never at the top.
		return (getFirstVisiblePosition() == 0
				&& getChildAt(0) != null && getChildAt(0).getTop() >= 0);
	}

	/**
	 * Returns whether the list may overscroll; false by default
	 *
	 * @return boolean value
	 */
	protected boolean shouldOverScroll() {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final ListAdapter getAdapter() {
		return super.getAdapter();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While the parent is stuck, the list keeps the gesture by asking the parent not
				// to intercept. Up or cancel lifts that request so the next gesture starts
				// unrestricted.
				if (parentScrollView != null && parentScrollView.isStick()) {
					setParentScrollAble(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				setParentScrollAble(true);
				break;
		}

		handled = super.onInterceptTouchEvent(event);
		// Returning true while dragging claims the stream from the rows even when ListView itself
		// would not intercept.
		return handled || dragging;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
		// maxHeight is -1 until setMaxHeight is called; until then the list measures as usual.
		if (maxHeight > -1) {
			// EXACTLY fixes the list at maxHeight, whatever height the parent offers.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
		}

		// The subclass hook receives the latest offsets on each measure, before the list measures
		// itself.
		onHeaderOffsetsChanged(headerTop, headerBottom);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int currentY = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = currentY;
				break;

			case MotionEvent.ACTION_MOVE:
				// Coordinates are raw screen y, and lastTouchY updates on every move, so distY is
				// the change since the last event. A downward move on a non-empty list at its top
				// lets the parent intercept again, unsticks it and resets its other children.
				if (this.hasChildren() && this.isAtTop()) {
					int distY = currentY - lastTouchY;
					if (distY > 0) {
						setParentScrollAble(true);
						// 通知父控件可以拦截，并将其余内部子控件滚动到顶部
						if (parentScrollView != null) {
							parentScrollView.setStickAndAllowInterceptMove(false);
							parentScrollView.scrollChildrenToTop();
						}
					}
				}
				lastTouchY = currentY;
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean handled = false;
		// Unlike isAtTop, this test accepts a first row whose top is at or above the list's edge.
		boolean isAtTop = getChildCount() > 0 && getFirstVisiblePosition() == 0 &&
				getChildAt(0).getTop() <= 0;
		boolean scrollingTop = !isTouchEvent && deltaY < 0 &&
				isAtTop && scrollY <= 0;
		boolean touchScrollingTop = isTouchEvent &&
				deltaY < 0 && isAtTop && scrollY <= 0;

		// A non-touch upward overscroll at the top ends a list fling. When the parent is stuck,
		// that fling continues as a parent fling scaled by flingFactor, and the sibling children
		// are reset.
		if (scrollingTop && parentScrollView != null
				&& parentScrollView.isStick()) {
			// flingFactor 是一个经验值，代表允许ListView快速滑动的速度
			parentScrollView.fling(flingFactor * deltaY);
			parentScrollView.scrollChildrenToTop();
		}

		// The framework overscroll runs only under OVER_SCROLL_NEVER, or when a subclass allows
		// overscroll and the list is not being pushed past its top. In every other case false is
		// returned.
		if (getOverScrollMode() == View.OVER_SCROLL_NEVER
				|| (shouldOverScroll() && !scrollingTop && !touchScrollingTop)) {
			handled = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		}
		return handled;
	}

	@Override
	public void setMaxHeight(int height) {
		// Only stores the height; it takes effect at the next onMeasure, and -1 restores normal
		// measuring.
		this.maxHeight = height;
	}

	/**
	 * 传递父组件
	 * */
	public void setParentScrollView(StickScrollView parentScrollView) {
		// Every hand-off step checks this reference and is skipped while it is null.
		this.parentScrollView = parentScrollView;
	}
}
