/*
 * Draws a row of page indicator dots from two resource bitmaps scaled to the pointWidth and
 * pointHeight attributes, with the focused bitmap at currentIndex. The row is centered when it
 * fits. When it does not fit, it starts at the left padding with the spacing shrunk, and under a
 * right-to-left layout it runs the other way. Each dot's x is interpolated between its resting
 * spot and a target from computeDotX by animationProgress. While animating is set, each draw
 * advances the progress and alpha and schedules the next draw.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class PagePointView extends ImageView {
	// just like a painting board
	private Paint paint = new Paint();
	private Interpolator interpolator;
	// point page count in the banner
	private int pageCount = 1;
	// the index of the current page
	private int currentIndex = 0;
	// normal and focus bitmap(normal/focus pointer)
	private Bitmap normalBitmap = null, focusedBitmap = null;
	// the width and height of the bitmap
	private int pointBitmapWidth = 0, pointBitmapHeight = 0;
	/**
	 * Target size in pixels for both dot bitmaps, read from the styled attributes with 0 as the
	 * default.
	 */
	private int pointWidth = 0, pointHeight = 0;
	private int pointSpacing = 0;
	/**
	 * Fraction that onDraw multiplies into each dot's shift toward its computeDotX target; at 0
	 * every dot stays at its resting position.
	 */
	private float animationProgress = 0;
	// the animation duration
	private int animationDuration = 0;
	// the start time of the animation
	private long animationStartTime = 0;
	private boolean animating = false;
	// the maximum pagePointer one screen can display
	private int maxPointCount = 11;
	// the disance on leftSpace and rightSpace
	private int reservedWidth = 40;
	private int shiftStep = 5;
	private int dotRadius = 4;
	private int leftOffset = 20;
	private float alphaFactor = .8f;
	private int maxAlpha = 255;

	// creates the page point indicator
	public PagePointView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// creates the page point indicator
	public PagePointView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are resolved with defStyle as the default style attribute. typeArray is
		// recycled only after the bitmaps are loaded at the end of the constructor.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.PagePointView,
				defStyle,
				0);
		pointSpacing = typeArray
				.getDimensionPixelOffset(R.styleable.PagePointView_internalspace_between_point,
						0);
		pointWidth = typeArray
				.getDimensionPixelOffset(R.styleable.PagePointView_pointWidth, 0);
		pointHeight = typeArray
				.getDimensionPixelOffset(R.styleable.PagePointView_pointHeight, 0);

		Resources resources = getResources();
		// Release previously loaded bitmaps before loading the scaled points
		recycleBitmaps();

		normalBitmap = BitmapFactory
				.decodeResource(resources, R.drawable.color_page_point_normal);
		// Each decoded bitmap is replaced by a scaled copy, so both dots have the same size.
		// pointBitmapWidth and pointBitmapHeight are then read from the scaled normal bitmap for
		// layout in onDraw.
		normalBitmap = Bitmap.createScaledBitmap(normalBitmap, pointWidth, pointHeight,
				true);
		focusedBitmap = BitmapFactory
				.decodeResource(resources,
						R.drawable.color_page_point_focused);
		focusedBitmap = Bitmap.createScaledBitmap(focusedBitmap, pointWidth,
				pointHeight, true);

		pointBitmapWidth = normalBitmap.getWidth();
		pointBitmapHeight = normalBitmap.getHeight();
		typeArray.recycle();
	}

	// Computes the animation target x of the point at the given index
	private int computeDotX(
			int dotX, int index, int currentIndex,
			int availableWidth, int distanceBetWeenPoint) {

		// For index 2 and currentIndex 3, offsetFactor = 2*2+1-3 = 2. With negative progress, a
		// positive factor moves the dot left by half the spacing and a negative one moves it
		// right. A zero factor leaves dotX unchanged in both branches.
		int offsetFactor = 2 * index + 1 - currentIndex;

		if (animationProgress < 0) {
			if (offsetFactor != 0) {
				dotX -= distanceBetWeenPoint * Math.abs(offsetFactor)
						/ offsetFactor
						/ 2;
			}
		} else if (offsetFactor != 0) {
			// The target slots sit on a grid of maxPointCount across availableWidth minus
			// reservedWidth. With availableWidth 240, fixedWidth = (240-40)/10 = 20, and with
			// currentIndex 1 the dot at index 0 targets 20 + 10*20/2 + 0 = 120.
			int fixedWidth = (availableWidth - reservedWidth)
					/ (maxPointCount - 1);
			dotX = leftOffset + (maxPointCount - currentIndex)
					* fixedWidth
					/ 2 + index * fixedWidth;
		}

		return dotX;
	}

	private void recycleBitmaps() {
		// Recycled normal bitmap
		if (normalBitmap != null && !normalBitmap.isRecycled()) {
			// Each field is nulled after recycling, so a repeated call never touches a recycled
			// bitmap.
			normalBitmap.recycle();
			normalBitmap = null;
		}

		// Recycled focused bitmap
		if (focusedBitmap != null && !focusedBitmap.isRecycled()) {
			focusedBitmap.recycle();
			focusedBitmap = null;
		}
	}

	private void updateAnimation() {
		// Once the elapsed time reaches animationDuration, animating is cleared. This call still
		// sets the progress and alpha for the final frame.
		final int elapsedDuration = (int) (AnimationUtils
				.currentAnimationTimeMillis() - animationStartTime);
		if (elapsedDuration >= animationDuration) {
			animating = false;
		}

		// The fraction is clamped between Float.MIN_VALUE and 1 and then passed through the
		// interpolator. For example, 150 ms into a 300 ms animation gives 0.5, and the alpha
		// becomes (int) (0.5 * 255) = 127.
		final float durationPercent = Math.min(1f, Math.max(
				Float.MIN_VALUE, elapsedDuration / (float) animationDuration));
		animationProgress = interpolator.getInterpolation(durationPercent);

		int alpha = (int) (durationPercent * maxAlpha);
		paint.setAlpha(alpha);

		// invalidate schedules another onDraw, which calls this method again while animating stays
		// true; that repetition is the frame loop.
		invalidate();
	}

	/**
	 * Returns whether the layout direction is right-to-left
	 */
	public boolean isRtl() {
		boolean isRtl = false;

		// getLayoutDirection is available only from API 17. Below that, the view is always treated
		// as left-to-right; the value 1 is View.LAYOUT_DIRECTION_RTL.
		if (android.os.Build.VERSION.SDK_INT > 16) {
			isRtl = (this.getLayoutDirection() == 1);
		}

		return isRtl;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		this.clearAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int interval = pointSpacing;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int count = pageCount;
		int currentIndex = this.currentIndex;

		int dotWidth = pointBitmapWidth;
		int dotHeight = pointBitmapHeight;
		// For example, 3 dots 10 px wide with spacing 6 and no padding give a total of 3*10 + 2*6
		// = 42. In a 100 px view the first dot then starts at (100-42)/2 = 29.
		int dotSpaceCount = Math.max(0, count - 1);

		int totalDotsWidth = paddingLeft + paddingRight
				+ count
				* dotWidth
				+ dotSpaceCount
				* interval;

		// Determine if we are too large to center within the available space
		int dotLeft = (viewWidth - totalDotsWidth) / 2 + paddingLeft;
		if (totalDotsWidth > viewWidth) {
			if (dotSpaceCount > 0) {
				// When the row is wider than the view, the spacing is recomputed to spread the
				// dots over the content width. A single dot gets zero spacing.
				interval = (viewWidth - paddingLeft - paddingRight
						- dotWidth
						* count)
						/ dotSpaceCount;
			} else {
				interval = 0;
			}
			dotLeft = paddingLeft;
		}

		if (isRtl()) {
			// Under RTL the starting x is mirrored to the right side and the loop steps leftward,
			// so index 0 is the rightmost dot.
			dotLeft = viewWidth - dotLeft - dotWidth;
		}

		// This is the top y that vertically centers a bitmap of dotHeight in the view.
		int dotCenterY = (viewHeight - dotHeight) / 2;
		for (int i = 0; i < count; i++) {
			int dotCenterX = computeDotX(dotLeft, i, currentIndex, viewWidth
					- paddingLeft - paddingRight,
					interval);
			if (i == currentIndex) {
				// The drawn x moves from the resting dotLeft toward computeDotX's target in
				// proportion to animationProgress.
				canvas.drawBitmap(focusedBitmap,
						dotLeft
								+ (dotCenterX - dotLeft)
										* animationProgress,
						dotCenterY,
						paint);
			} else {
				canvas.drawBitmap(normalBitmap,
						dotLeft
								+ (dotCenterX - dotLeft)
										* animationProgress,
						dotCenterY,
						paint);
			}
			dotLeft = isRtl() ? dotLeft - (dotWidth + interval) : dotLeft
					+ dotWidth
					+ interval;
		}

		// Advancing after drawing means each frame uses the progress set during the previous one.
		if (animating) {
			updateAnimation();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The points are drawn in onDraw, so drop any drawable from the xml
		setImageDrawable(null);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// A downward focus search with no previous rectangle is refused; every other request goes
		// to ImageView.
		if (direction == FOCUS_DOWN && previouslyFocusedRect == null) {
			return false;
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

}
