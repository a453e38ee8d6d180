/*
 * Inflates a fixed layout with a menu container and a page point indicator into a vertical
 * LinearLayout and exposes both views. After the normal linear layout pass, onLayout repositions
 * them so the menu sits on this view's bottom edge and the indicator sits directly above it.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class HeaderInfoView extends LinearLayout {
	private PagePointView pagePointView = null;
	private ViewGroup menuViewContainer = null;
	private boolean attached = false;

	public HeaderInfoView(Context context) {
		this(context, null);
	}

	public HeaderInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeaderInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout is inflated into this view before the lookups, so both findViewById calls
		// search its children and return null for an id the layout lacks.
		LayoutInflater.from(context).inflate(R.layout.banner_header_info_view, this);
		setOrientation(LinearLayout.VERTICAL);

		this.menuViewContainer = (ViewGroup) findViewById(R.id.header_view_menu_container);
		this.pagePointView = (PagePointView) findViewById(R.id.paged_view_indicator);
	}

	// may NULL
	public View getMenuViewContainer() {
		return menuViewContainer;
	}

	/** get the PagePointView */
	public PagePointView getPagePointerView() {
		return pagePointView;
	}

	// Pins the menu container to the bottom and the page points right above it
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Both children span the full width. bottom - top puts the menu flush with this view's own
		// bottom edge. The indicator's bounds come from the menu's new top, so the menu must be
		// laid out first; a missing view makes this throw.
		menuViewContainer
		        .layout(
		                0,
		                bottom - top
		                        - menuViewContainer.getHeight(),
		                right - left,
		                bottom - top);

		pagePointView
		        .layout(
		                0,
		                menuViewContainer.getTop() - pagePointView.getHeight(),
		                right - left,
		                menuViewContainer.getTop());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
