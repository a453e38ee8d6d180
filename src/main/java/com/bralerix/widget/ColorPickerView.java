/*
 * Draws a rectangular color field with four draggable thumb tracks, each holding a color as hue,
 * saturation and value plus a pixel position. setValues turns incoming colors into positions
 * through pointFromHsv, and touches turn positions back into colors through hsvFromPoint, so the
 * two mappings must stay inverse to each other. Colors are stored RGB-inverted: setValues inverts
 * on the way in and getTrackColor inverts on the way out, and the hue strip is drawn rotated by
 * 180 degrees to match. Positions depend on bounds, which onSizeChanged sets, so values given
 * earlier are kept and applied then. Dragging a thumb notifies the OnColorChangedListener and
 * redraws.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.utils.MathUtils;

public class ColorPickerView extends View {
    private OnColorChangedListener listener;

    /**
     * Called from onTouchEvent while a track is being dragged, with that track and the color from
     * getTrackColor.
     */
    public interface OnColorChangedListener {
        void onColorChanged(ColorTrack paramColorTrack, int paramInt);
    }

    /**
     * Per-thumb state: the stored inverted HSV color, its last pixel position, and two drawables
     * picked by the selected flag. x and y start at zero and are only clamped into the picker when
     * drawn, until setValues or a drag sets them.
     */
    public class ColorTrack {
        Drawable selectedDrawable;
        Drawable normalDrawable;
        boolean selected;
        int index;
        float hue;
        int x;
        int y;
        float value;
        float saturation;
        float prevHue;
        float prevSaturation;
        float prevValue;

        /**
         * The third argument, v, is stored as saturation and the fourth as value.
         */
        public ColorTrack(int index, float hue, float v, float value, Drawable normalDrawable, Drawable selectedDrawable) {
            this.index = index;
            this.normalDrawable = normalDrawable;
            this.selectedDrawable = selectedDrawable;
            this.hue = hue;
            this.value = value;
            this.saturation = v;
        }

        public int getIndex() {
            return this.index;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * The drawable's bounds are set in drawTrack and handleTouch hit-tests against them, so a
         * newly swapped drawable only becomes touchable after the next draw.
         */
        public Drawable getDrawable() {
            return selected ? selectedDrawable : normalDrawable;
        }
    }

    /**
     * Position of the previous MOVE event, used by onTouchEvent to ignore movement of one pixel or
     * less.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Picker area: the view inset by thumbRadius on every side so a thumb centred on an edge still
     * fits inside the view; null until the first size change.
     */
    private Rect bounds;
    /**
     * Whole view, used on ACTION_DOWN to require the press to land inside the view.
     */
    private Rect viewBounds;
    /**
     * Non-null only during a drag that began on a thumb inside the view; cleared on UP or CANCEL.
     */
    private Rect activeBounds = null;
    private ColorTrack[] tracks = new ColorTrack[4];
    private ColorTrack selectedTrack;
    private int thumbRadius;
    private int thumbInset;
    private Paint paint;
    private Shader shader;
    /**
     * Last colors given to setValues, reapplied by updateBounds when the size changes.
     */
    private int[] values;
    private boolean hasBorder;

    // Hue maps to x; the upper half of the picker maps value, the lower half saturation.
    private Point pointFromHsv(float h, float s, float v) {
        Rect b = this.bounds;

        Point out = new Point();
        // Example: width 360 and left 28 put hue 180 at x = 208.
        out.x = (int) (h * (float) b.width() / 360.0F + (float) b.left);
        if (out.x > b.right) {
            out.x = b.right;
        }

        float halfHeight = (float) b.height() / 2.0F;
        // Only a value of exactly 1 goes to the lower half, where y grows as saturation drops; any
        // other value uses the upper half. Example: height 200, top 28, saturation 0.5, value 1
        // gives y = 100 + 50 + 28 = 178.
        if (MathUtils.floatEquals(v, 1.0F)) {
            out.y = (int) (halfHeight + (1.0F - s) * halfHeight) + b.top;
        } else {
            out.y = (int) (halfHeight * v) + b.top;
        }

        if (out.y > b.bottom) {
            out.y = b.bottom;
        }

        return out;
    }

    /**
     * Called from onSizeChanged. Dropping the shader makes drawPicker rebuild the gradients for
     * the new size, and reapplying values recomputes every track position against the new bounds.
     */
    private void updateBounds(int w, int h) {
        this.bounds = new Rect(this.thumbRadius, this.thumbRadius, w - this.thumbRadius, h - this.thumbRadius);
        this.viewBounds = new Rect(0, 0, w, h);
        this.shader = null;
        if (this.values != null) {
            this.setValues(this.values);
        }
    }

    private void drawPicker(Canvas c) {
        if (this.bounds != null) {
            Rect b = this.bounds;
            // Built on the first draw after bounds are set. It is a vertical white-to-black
            // gradient overlaid with the horizontal hue strip.
            if (shader == null) {
                LinearGradient hueGradient = new LinearGradient((float) b.left, (float) b.top, (float) b.right, (float) b.top, buildHueColors(), null, Shader.TileMode.CLAMP);
                int alpha = 255;
                int argb = Color.argb(alpha, 255, 255, 255);
                int black = Color.argb(255, 0, 0, 0);
                LinearGradient valGradient = new LinearGradient((float) b.left, (float) b.top, (float) b.left, (float) b.bottom, argb, black, Shader.TileMode.CLAMP);
                // ComposeShader takes the white-to-black gradient as destination and the hue strip
                // as source, blended with OVERLAY.
                shader = new ComposeShader(valGradient, hueGradient, PorterDuff.Mode.OVERLAY);
                paint.setShader(shader);
            }

            c.drawRect(b, paint);
            // The selected track is drawn last so it stays on top.
            for (ColorTrack track : tracks) {
                if (track != selectedTrack) {
                    drawTrack(track, b, c);
                }
            }

            if (selectedTrack != null) {
                drawTrack(selectedTrack, b, c);
            }
        }
    }

    /**
     * Clamps the thumb centre into the picker, then sizes the drawable to a square of side 2 *
     * (thumbRadius - thumbInset) around it; with density 2 that is 2 * (56 - 8) = 96 px. The
     * clamping affects drawing only, not the stored x and y.
     */
    private void drawTrack(ColorTrack track, Rect boundRect, Canvas canvas) {
        Point point = new Point(track.x, track.y);
        if (point.x < boundRect.left) {
            point.x = boundRect.left;
        } else if (point.x > boundRect.right) {
            point.x = boundRect.right;
        }

        if (point.y < boundRect.top) {
            point.y = boundRect.top;
        } else if (point.y > boundRect.bottom) {
            point.y = boundRect.bottom;
        }

        track.getDrawable().setBounds(point.x - thumbRadius + thumbInset, point.y - thumbRadius + thumbInset, point.x + thumbRadius - thumbInset, point.y + thumbRadius - thumbInset);
        track.getDrawable().draw(canvas);
        // Records the HSV values that were just drawn.
        track.prevHue = track.hue;
        track.prevSaturation = track.saturation;
        track.prevValue = track.value;
    }

    /**
     * Returns true only when the selected track's color and position were updated from this event;
     * onTouchEvent then decides on notification and redraw.
     */
    private boolean handleTouch(MotionEvent e) {
        boolean changed = false;
        int action = e.getAction();
        boolean actionDown = (action == MotionEvent.ACTION_DOWN);
        int pointerX = (int) e.getX();
        int pointerY = (int) e.getY();

        if (actionDown) {
            // Every track is deselected first so only the one hit below ends up selected.
            for (int i = this.tracks.length - 1; i >= 0; --i) {
                this.tracks[i].setSelected(false);
            }

            // Searching from the highest index means the thumb drawn last among unselected ones
            // wins where thumbs overlap.
            for (int i = this.tracks.length - 1; i >= 0; --i) {
                ColorTrack track = this.tracks[i];
                if (track.getDrawable().getBounds().contains(pointerX, pointerY)) {
                    selectedTrack = track;
                    break;
                }
            }

            if (selectedTrack != null) {
                selectedTrack.setSelected(true);
            }

            if (selectedTrack == null) {
                return changed;
            }

            // activeBounds is set only when the press lands inside the view; otherwise the block
            // below is skipped for the whole gesture although the track stays selected.
            if (bounds != null && viewBounds != null && viewBounds.contains(pointerX, pointerY)) {
                activeBounds = bounds;
            }
        }

        if (selectedTrack != null && activeBounds != null) {
            // Clamping to the picker pins the thumb to an edge when the finger moves past it.
            if (pointerX < activeBounds.left) {
                pointerX = activeBounds.left;
            } else if (pointerX > activeBounds.right) {
                pointerX = activeBounds.right;
            }

            if (pointerY < activeBounds.top) {
                pointerY = activeBounds.top;
            } else if (pointerY > activeBounds.bottom) {
                pointerY = activeBounds.bottom;
            }

            if (bounds == activeBounds) {
                float[] hsv = hsvFromPoint((float) pointerX, (float) pointerY);
                selectedTrack.hue = hsv[0];
                selectedTrack.saturation = hsv[1];
                selectedTrack.value = hsv[2];
                selectedTrack.x = pointerX;
                selectedTrack.y = pointerY;
                changed = true;
            }

            // 1 and 3 are ACTION_UP and ACTION_CANCEL. Releasing the track here means onTouchEvent
            // sees no selected track for this event, so the listener is not called for the final
            // position.
            if (3 == action || 1 == action) {
                activeBounds = null;
                if (selectedTrack != null) {
                    selectedTrack.setSelected(false);
                    selectedTrack = null;
                }

                invalidate();
            }
        }

        return changed;
    }

    /**
     * Inverse of pointFromHsv. Example with width 360, height 200, left and top 28: the point 208,
     * 178 gives hue 180, and since y - top = 150 lies in the lower half, value 1 and saturation 1
     * - 50 / 100 = 0.5.
     */
    private float[] hsvFromPoint(float x, float y) {
        Rect b = bounds;
        float width = b.width();
        float height = b.height();
        float top = b.top;
        float bot = b.bottom;
        float[] hsv = new float[3];
        if (x < (float) b.left) {
            x = (float) b.left;
        } else if (x > (float) b.right) {
            x = (float) b.right;
        }

        x -= (float) b.left;
        if (y < top) {
            y = top;
        } else if (y > bot) {
            y = bot;
        }

        y -= top;
        hsv[0] = 360.0F / width * x;
        float halfHeight = height / 2.0F;
        // Upper half: value rises from 0 at the top to 1 at the middle, with saturation held at 1.
        if (y < halfHeight) {
            hsv[2] = 1.0F / halfHeight * y;
            hsv[1] = 1.0F;
        } else {
            hsv[2] = 1.0F;
            hsv[1] = 1.0F - (y - halfHeight) / halfHeight;
        }

        // At value 0 the color is black whatever the saturation, so saturation is zeroed.
        if (MathUtils.floatEquals(hsv[2], 0.0F)) {
            hsv[1] = 0.0F;
        }

        return hsv;
    }

    // Full-saturation hue colors, shifted by half the range.
    public static int[] buildHueColors() {
        // 361 entries cover hues 0 through 360; index (i + 180) % 361 rotates them, so index 180
        // holds hue 0 and index 0 holds hue 181. Adding 180 modulo 361 is one-to-one, so every
        // index is written exactly once. LinearGradient spaces the colors evenly across the width.
        int[] hue = new int[361];
        int i = 0;
        for (int cnt = hue.length; i < cnt; ++i) {
            hue[(i + 180) % (361)] = Color.HSVToColor(new float[]{(float) i, 1.0F, 1.0F});
        }

        return hue;
    }

    private void init() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float density = metrics.density;
        // Half of 56 dp and 8 dp in pixels; with density 2, thumbRadius is 56 and thumbInset is 8.
        thumbRadius = Math.round(56.0F * density) >> 1;
        thumbInset = Math.round(8.0F * density) >> 1;
        // Every track starts at hue 0, saturation 1, value 0, which is black and so comes out of
        // getTrackColor as white after inversion.
        tracks[0] = new ColorTrack(0, 0.0F, 1.0F, 0.0F, ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track1_normal), ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track1_selected));
        tracks[1] = new ColorTrack(1, 0.0F, 1.0F, 0.0F, ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track2_normal), ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track2_selected));
        tracks[2] = new ColorTrack(2, 0.0F, 1.0F, 0.0F, ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track3_normal), ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track3_selected));
        tracks[3] = new ColorTrack(3, 0.0F, 1.0F, 0.0F, ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_normal), ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_selected));
        this.initPaint();
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    private void initPaint() {
        paint = new Paint();
    }

    public ColorPickerView(Context context) {
        super(context);
        this.init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    // Tracks hold the inverted color, so the result is inverted back.
    public int getTrackColor(ColorTrack track) {
        // A null track yields 16777215, which is alpha 0 with red, green and blue at 255. Example:
        // a track at hue 180, saturation 1, value 1 is cyan, which inverts back to red 255, 0, 0.
        int color;
        if (track == null) {
            color = 16777215;
        } else {
            int hsv = Color.HSVToColor(255, new float[]{track.hue, track.saturation, track.value});
            color = Color.argb(Color.alpha(hsv), 255 - Color.red(hsv), 255 - Color.green(hsv), 255 - Color.blue(hsv));
        }

        return color;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicker(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // updateBounds is the only place bounds are set, so track positions from setValues only
        // take effect once this has run.
        this.updateBounds(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Runs handleTouch first, then filters tiny moves, then decides who owns the event. While a
     * track is selected the view consumes the event and, if the track changed, stops the parent
     * from intercepting, notifies the listener and redraws; otherwise the parent may intercept
     * again and View's default handling applies.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = this.handleTouch(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - lastTouchX;
                float dy = e.getY() - lastTouchY;
                // Example: dx 0.4 and dy 0.5 sum to 0.9, so the move is not reported even though
                // handleTouch may already have updated the track.
                if (Math.abs(dx) + Math.abs(dy) <= 1.0F) {
                    handled = false;
                }

                lastTouchX = e.getX();
                lastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = 0.0F;
                lastTouchY = 0.0F;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchX = e.getX();
                lastTouchY = e.getY();
        }

        boolean selected;
        if (selectedTrack != null) {
            if (handled) {
                if (this.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
                }

                if (listener != null) {
                    listener.onColorChanged(selectedTrack, getTrackColor(this.selectedTrack));
                }

                invalidate();
            }

            selected = true;
        } else {
            if (this.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            }

            selected = super.onTouchEvent(e);
        }

        return selected;
    }

    /**
     * Only track index 3 changes drawables; the new ones get their bounds on the next draw.
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        if (hasBorder) {
            tracks[3].normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track5_normal);
            tracks[3].selectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track5_selected);
        } else {
            tracks[3].normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_normal);
            tracks[3].selectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_selected);
        }

        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        listener = onColorChangedListener;
    }

    /**
     * Entry i sets track i. Each color is RGB-inverted with alpha forced to 255 before conversion.
     * Example: red 0xFF0000 inverts to cyan, hue 180, saturation 1, value 1, which pointFromHsv
     * places at mid width on the vertical middle of the picker. With null bounds the colors are
     * only stored until updateBounds applies them.
     */
    public void setValues(int[] values) {
        this.values = values;
        if (this.bounds != null) {
            for (int i = 0; i < values.length; ++i) {
                float[] hsv = new float[3];
                int c = values[i];
                int invColor = Color.argb(255, 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
                Color.colorToHSV(invColor, hsv);
                this.tracks[i].hue = hsv[0];
                this.tracks[i].saturation = hsv[1];
                this.tracks[i].value = hsv[2];
                Point p = this.pointFromHsv(this.tracks[i].hue, this.tracks[i].saturation, this.tracks[i].value);
                this.tracks[i].x = p.x;
                this.tracks[i].y = p.y;
            }

            this.invalidate();
        }

    }
}
