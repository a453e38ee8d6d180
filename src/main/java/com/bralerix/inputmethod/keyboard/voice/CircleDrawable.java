/*
 * Draws a voice-level indicator as two concentric circles centered in the clip bounds: a fixed
 * inner disc and, behind it, a disc whose radius grows by the current progress. Callers feed level
 * values to startAnimation, which on every third call launches an ObjectAnimator. That animator
 * drives progress up to a peak and back to 0 over DURATION milliseconds through the reflective
 * progress property, and each setProgress redraws via invalidateSelf.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

@SuppressWarnings("FieldCanBeLocal")
public class CircleDrawable extends Drawable {

    /**
     *Use for the dynamic effect of voice.
     */

    //In oder to change the zoom ratio of voice value.
    protected static final int RATIO = 1;

    //Control animation refresh rate.
    protected int count = 0;

    //Animation display time.
    protected static final int DURATION = 300;

    //The animation will be refreshed every three times.
    protected static final int MAX_COUNT = 3;

    protected Rect rect;
    protected Paint paint;
    protected Paint paintAnim;
    protected int radius;
    protected Interpolator interpolator;
    /**
     * Upper bound on progress in pixels, read from resources; it is also subtracted from radius,
     * so at full progress the animated disc reaches radius - base.
     */
    protected final int maxProgress;
    protected final int base;
    protected float progress = 0;
    protected ObjectAnimator strokeAnimator;

    public CircleDrawable(Context context, int radius) {
        interpolator = new AccelerateInterpolator();
        this.radius = radius;
        paint = new Paint();
        paint.setAntiAlias(true);
        maxProgress = context.getResources().getDimensionPixelOffset(R.dimen.max_progress_width);
        base = context.getResources().getDimensionPixelOffset(R.dimen.progress_base);
        paintAnim = new Paint();
        paintAnim.setColor(context.getResources().getColor(
                R.color.suggested_word_center_color_graphite));
        paintAnim.setAntiAlias(true);
    }

    protected void animation(float from) {
        // The property name makes the animator call setProgress and getProgress by reflection, so
        // both must stay public with these names; the keyframes 0, from, 0 give one pulse that
        // returns to rest.
        strokeAnimator = ObjectAnimator.ofFloat(this, "progress", 0, from, 0);
        strokeAnimator.setInterpolator(interpolator);
        strokeAnimator.setDuration(DURATION);
        strokeAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        rect = canvas.getClipBounds();
        int cx = (rect.left + rect.right) / 2;
        int cy = (rect.top + rect.bottom) / 2;
        // The animated disc is drawn first so the static disc covers its center; at progress 0
        // both have the same radius and only the static one shows.
        canvas.drawCircle(cx, cy, radius - base - maxProgress + progress, paintAnim);
        canvas.drawCircle(cx, cy, radius - base - maxProgress, paint);
    }

    /**
     * This method is used to stop the method of Animation.
     */
    public void finishAnimation() {
        animation(0f);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void setAlpha(int i) {
        // Only paint changes here; the animated disc keeps its own color and alpha from paintAnim.
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setProgress(float progress) {
        // A value beyond maxProgress in either sign is stored as maxProgress, so a peak computed
        // by startAnimation never pushes the disc past radius - base.
        if (Math.abs(progress) > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        invalidateSelf();
    }

    public void startAnimation(float value) {
        // Negative values return before counting, so they don't advance the every-third-call
        // cycle.
        if (value < 0) {
            return;
        }
        //Start a new animation only every third call.
        count++;
        if (count >= MAX_COUNT) {
            count = 0;
            // With base 4, maxProgress 20 and value 5 the peak is 4 + 20 * 5 / 10 = 14; with those
            // numbers any value above 8 peaks past 20 and is clamped in setProgress.
            animation(base + (maxProgress * RATIO) * value / 10.0f);
        }
    }
}
