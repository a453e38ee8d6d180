package com.calvofen.support.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvofen.support.widget.ColorViewPager;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * Pager for the banner header. It leaves touches on and below the page point view to other views,
 * and clamps vertical scrolling to keep the dots inside the banner.
 */
public class BannerHeaderPager extends ColorViewPager {
	int menuHeight = -1;
	int bannerHeight = -1;
	PagePointView pagePointView = null;

	public BannerHeaderPager(Context context) {
		this(context, null);
	}

	public BannerHeaderPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = this.getResources();
		menuHeight = res
				.getDimensionPixelSize(R.dimen.content_header_menu_container_height);
		bannerHeight = res
				.getDimensionPixelSize(R.dimen.banner_height_default);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagePointView != null) {
			int[] locations = new int[2];
			pagePointView.getLocationOnScreen(locations);
			// An event whose y is below the page point view's screen top is not intercepted, so
			// the pager only claims drags above the dots.
			if (ev.getRawY() > locations[1]) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		int[] locations = new int[2];
		if (pagePointView != null) {
			pagePointView.getLocationInWindow(locations);
		}
		// No dots, a zero window top or a zero height means the dots are not laid out yet, so the
		// requested y is used unchanged.
		if (locations[1] != 0 && pagePointView.getHeight() != 0) {
			int y0 = locations[1] + pagePointView.getHeight();

			// Example: bannerHeight 300, dots top 200 and height 20 give y0 220 and y 80. A result
			// of zero or less keeps the requested y.
			int y2 = bannerHeight - y0;
			if (y2 > 0) {
				y = y2;
			}
		}
		super.scrollTo(x, y);
	}

	/** Set the banner header pager's page point view */
	public void setPagePointView(PagePointView pagePointView) {
		this.pagePointView = pagePointView;
	}
}
