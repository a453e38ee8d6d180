/*
 * A StickScrollView whose child holds a header info view, a menu tab strip and a sub-container for
 * custom content. Touch events go to the banner pager first. Once the pager intercepts, the rest
 * of that gesture, up to up or cancel, goes only to the pager's onTouchEvent. On each
 * height-constrained measure, the view computes a child height tall enough to scroll the header
 * away. When the child is shorter, it reports a max height and header offsets to the listener and
 * remeasures the child. setBannerHeaderPage must be called before the first touch arrives.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class ScrollContentView extends StickScrollView {

	/**
	 * True from the event the pager intercepts until up or cancel.
	 */
	boolean intercepting = false;
	private BannerHeaderPager bannerPager = null;
	private ViewGroup subContainer = null;
	public View tabStrip;
	public HeaderInfoView headerInfoView;
	private View customContent = null;
	private ScrollContentListener listener = null;
	private int tabStripHeight;
	private int headerGap = 15;

	private int initialPaddingTop;
	private int extraOffset;

	public ScrollContentView(Context context) {
		this(context, null);
	}

	public ScrollContentView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.scrollViewStyle);
	}

	public ScrollContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setVerticalScrollBarEnabled(false);
	}

	/**
	 * a distribution of the touch event
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean isDispatch = true;
		if (!intercepting) {
			// The pager is asked about every event until it claims one. A touch before
			// setBannerHeaderPage throws here.
			intercepting = bannerPager.onInterceptTouchEvent(event);
		}

		if (intercepting) {
			// While the pager holds the gesture, true is returned even though the scroll view and
			// its children receive nothing.
			bannerPager.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				intercepting = false;
			}
		} else {
			isDispatch = super.dispatchTouchEvent(event);
		}

		return isDispatch;
	}

	/**
	 * 暴露接口获取用户自定义的内容
	 */
	public View getCustomScrollContent() {
		return customContent;
	}

	/**
	 * Returns the Y position of the custom content in the window
	 */
	@Override
	protected int getListLocationYInWindow() {
		int[] location = new int[2];
		// customContent is the sub-container found in onFinishInflate. StickScrollView compares
		// the touch y with this value to tell touches on the list area from touches on the header.
		customContent.getLocationInWindow(location);
		return location[1];
	}

	public int getTabStripMarginTop() {
		int margin = 0;
		ViewGroup.LayoutParams params = tabStrip.getLayoutParams();
		if (params instanceof MarginLayoutParams) {
			margin = ((MarginLayoutParams) params).topMargin;
		}
		return margin;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These views are looked up after inflation, so they must be descendants in the inflated
		// layout. tabStrip's height is read before any measure here and is refreshed in onMeasure.
		tabStrip = findViewById(R.id.header_view_menu_container);
		headerInfoView = (HeaderInfoView) findViewById(R.id.scroll_content_header);
		subContainer = (ViewGroup) findViewById(R.id.scroll_content_sub_container);
		customContent = subContainer;
		tabStripHeight = tabStrip.getHeight();
	}

	/**
	 * 测量整个使用ScrollContent的容器的大小，并在需要时按计算的高度重新测量子View
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// An UNSPECIFIED height gives no target to fill, so only the default measure is kept.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			return;

		if (getChildCount() <= 0) {
			return;
		}

		// 获取唯一的子控件
		View child = getChildAt(0);
		tabStripHeight = tabStrip.getMeasuredHeight();
		int margin = getTabStripMarginTop();
		int actualHeaderHeight = 0;

		ViewGroup.LayoutParams params = headerInfoView.getLayoutParams();
		if (params != null) {
			// This is the declared layout height, so MATCH_PARENT or WRAP_CONTENT yield their
			// negative constants rather than a size.
			actualHeaderHeight = params.height;
		}
		int height = getMeasuredHeight();

		int headerTop = 0;
		int headerBottom = 0;
		int childHeight = 0;
		int maxHeight = 0;

		// Example with initialPaddingTop and extraOffset at 0, height 1000, header 400, tab strip
		// 100 and margin 20: childHeight = 1000 + 400 + 20 = 1420, and maxHeight = 1420 - 400 -
		// 120 = 900. headerTop = 1000 - 400 - 120 = 480, and headerBottom = 900.
		if (getPaddingTop() == initialPaddingTop) {
			childHeight = height - initialPaddingTop
					+ actualHeaderHeight + margin;

			maxHeight = childHeight - actualHeaderHeight
					- (tabStripHeight + margin);

			headerTop = height - initialPaddingTop - actualHeaderHeight
					- (margin + tabStripHeight) - extraOffset;
			headerBottom = maxHeight - extraOffset;
		} else {
			// When the top padding has changed, the margin is left out and the inner height is the
			// view height minus the tab strip.
			childHeight = height - initialPaddingTop + actualHeaderHeight;
			maxHeight = height - initialPaddingTop - tabStripHeight;

			headerTop = height - actualHeaderHeight - tabStripHeight - extraOffset;
			headerBottom = maxHeight - extraOffset;
		}
		// 设定容器的高度
		int neededHeight = childHeight + headerGap;
		// Only a child shorter than neededHeight is remeasured, and only then is the listener
		// called. The listener runs before child.measure, so an inner list already has its
		// maxHeight when it is measured.
		if (child.getMeasuredHeight() < neededHeight) {
			// ScrollView is a FrameLayout, so its child carries FrameLayout params.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			int padding = getPaddingLeft() + getPaddingRight();
			int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
					padding, lp.width);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(neededHeight,
					MeasureSpec.EXACTLY);
			if (listener != null) {
				listener.setMaxHeight(maxHeight);
				listener.setHeaderOffsets(headerTop, headerBottom);
			}
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

	}

	/**
	 * Set the banner header page
	 */
	public void setBannerHeaderPage(BannerHeaderPager bannerPage) {
		this.bannerPager = bannerPage;
	}

	public void setTabStripBgColor(int color) {
		tabStrip.setBackgroundColor(color);
	}

	/** 接收内容最大高度与头部偏移的回调 */
	public interface ScrollContentListener {
		public void setMaxHeight(int maxHeight);

		public void setHeaderOffsets(int headerTop, int headerBottom);
	}
}
