/*
 * Draws a bitmap scaled to cover the content area, which is the view size minus padding and minus
 * the menu container height. The image is cropped on the overflowing axis and centered. Below the
 * content it paints a vertically flipped copy that fades from opaque to transparent over the
 * mirror height. Nothing is drawn until setimage supplies a bitmap. onLayout recomputes the
 * content size on each layout pass, and onDraw rebuilds the matrix and shaders from it on every
 * draw.
 */
package com.calvofen.support.widget.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class BannerMirroGradientView extends View {
	// just like a painting board
	private Paint paint = new Paint();
	/**
	 * Menu container height in pixels, taken off the view height so the mirror strip drawn below
	 * the content stays inside the view.
	 */
	private int containerHeight = -1;
	private Bitmap bitmap = null;
	private int contentWidth = -1, contentHeight = -1;
	private int imageHeight = -1;
	private int imageWidth = -1;
	private Matrix matrix = null;
	private BitmapShader bitmapShader = null;

	// the height of mirror in banner
	private int mirrorHeight = -1;

	public BannerMirroGradientView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerMirroGradientView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// get container height and mirror height from the dimension resources
		containerHeight = getResources().getDimensionPixelSize(
				R.dimen.content_header_menu_container_height);
		mirrorHeight = getResources().getDimensionPixelSize(
				R.dimen.content_header_menu_mirror_height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			matrix = new Matrix();

			/**
			 * EX:1 when the imageWDRadio > layoutWDRadio, the image is height
			 * adaption.
			 */
			// the scale factor
			float scale = 1f;
			// the translate in X axia
			float dx = 0;
			// the translate in Y axia
			float dy = 0;
			// Cross-multiplying compares the aspect ratios without dividing. A relatively wider
			// image is scaled to the content height and centered horizontally: a 200x100 image in
			// a 100x100 area gets scale 1 and dx = (100 - 200) * 0.5 = -50. Any other image is
			// scaled to the width and centered vertically.
			if (imageWidth * contentHeight > contentWidth * imageHeight) {
				scale = (float) contentHeight / (float) imageHeight;
				dx = (contentWidth - imageWidth * scale) * 0.5f;
				dy = 0;
			} else {
				scale = (float) contentWidth / (float) imageWidth;
				dx = 0;
				dy = (contentHeight - imageHeight * scale) * 0.5f;
			}

			matrix.setScale(scale, scale);
			matrix.postTranslate(Math.round(dx), Math.round(dy));
			canvas.drawBitmap(bitmap, matrix, paint);

			// Mirror
			matrix.postScale(1, -1);
			// set the shader
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.MIRROR);
			bitmapShader.setLocalMatrix(matrix);
			// The gradient runs from opaque black at contentHeight to transparent at contentHeight
			// + mirrorHeight. DST_IN keeps the bitmap shader's colour weighted by the gradient's
			// alpha, so the reflection fades out downward.
			Shader linearGradient = new LinearGradient(0, contentHeight, 0,
					contentHeight + mirrorHeight, Color.BLACK, Color.TRANSPARENT,
					Shader.TileMode.CLAMP);

			ComposeShader composeShader = new ComposeShader(bitmapShader,
					linearGradient, new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			paint.setShader(composeShader);
			canvas.drawRect(0, contentHeight, getWidth(), contentHeight
					+ mirrorHeight, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		contentHeight = getHeight() - getPaddingTop() - getPaddingBottom()
				- containerHeight;
	}

	/**
	 * Stores the bitmap and caches its size for the fit computation in onDraw. A null image throws
	 * here. No invalidate is called, so the image appears on the next draw pass.
	 */
	public void setimage(Bitmap image) {
		this.bitmap = image;
		imageWidth = this.bitmap.getWidth();
		imageHeight = this.bitmap.getHeight();
	}
}
