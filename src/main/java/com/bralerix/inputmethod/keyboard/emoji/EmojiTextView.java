/*
 * Draws one emoji as a cached bitmap rendered off the UI thread by EmojiBitmapRenderer, and shows
 * a placeholder drawable until the bitmap arrives. setText, or a draw with no bitmap, queues a
 * render. The renderer reads text, getSide and getPaint, stores its result through setBitMap and
 * posts an invalidate. Text size, color, typeface and side should be set before the first render,
 * because the paint is built once and kept.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

public class EmojiTextView extends View {
    protected Bitmap bitmap;
    protected String text;
    private Drawable drawable;
    private float textSize;
    private int textSizeUnit;
    private int textColor;
    private int side;
    private TextPaint textPaint;
    private Typeface typeface;

    public EmojiTextView(Context context) {
        super(context);
    }

    private void renderBitmap() {
        EmojiBitmapRenderer.getInstance().render(this);
    }

    public EmojiTextView setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public void setTextSize(int unit, float textSize) {
        this.textSizeUnit = unit;
        this.textSize = textSize;
    }

    public TextPaint getPaint() {
        // Built on first use only; later calls to setTextSize, setTextColor or setTypeface leave
        // the cached paint unchanged.
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            Context context = getContext();
            // Without a context, the system resources supply the display metrics for the unit
            // conversion.
            Resources resources = context == null ? Resources.getSystem() : context.getResources();
            textPaint.setTextSize(TypedValue.applyDimension(textSizeUnit, textSize, resources.getDisplayMetrics()));
            textPaint.setColor(textColor);
            textPaint.setTypeface(typeface);
        }
        return textPaint;
    }

    public int getSide() {
        return side;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the bitmap makes the next onDraw after reattaching queue a fresh render.
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
        } else {
            if (!TextUtils.isEmpty(text)) {
                // Queues a render. The placeholder below shows in this frame, and the renderer's
                // postInvalidate brings the bitmap in a later one.
                renderBitmap();
            }

            if (drawable != null) {
                canvas.save();
                canvas.translate((getWidth() - drawable.getIntrinsicWidth()) / 2, (getWidth() - drawable.getIntrinsicWidth()) / 2);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Called from the renderer's worker thread.
     */
    void setBitMap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets the side length of the square bitmap the text is rendered into.
     *
     * @param side side length in pixels
     */
    public void setSide(int side) {
        this.side = side;
    }

    public void setText(String text) {
        // Renders again only when the text changes or the previous text was empty. Cleared text
        // drops the bitmap, so the old emoji is no longer drawn.
        if (TextUtils.isEmpty(this.text) || !this.text.equals(text)) {
            this.text = text;
            if (!TextUtils.isEmpty(this.text)) {
                renderBitmap();
            } else {
                bitmap = null;
                invalidate();
            }
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
