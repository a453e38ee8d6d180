/*
 * Draws a resize frame over the keyboard and turns touches on it into new sizes and margins.
 * setLatinIme must run first. It reads the keyboard's current width, height and margins from
 * BoardManager and stores the margins as the origin that later moves are measured from. A touch
 * picks a mode on down, changes keyboardWidth, keyboardHeight, leftMargin or bottomMargin while it
 * moves, and reports through the listener when it lifts. The getters give the current values to
 * whoever applies them. isFloating decides whether width and position may change at all.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A frame the size of the keyboard, drawn over it, for changing its size and place: the bar on its
 * top edge drags the height; when the keyboard floats, its right edge drags the width and the
 * frame itself moves it. Reset and OK sit in the middle. The listener hears when a drag ends, and
 * of the two buttons.
 */
public class DragScaleLayout extends View {

    public interface OnScaleViewEventListener {
        /**
         * The frame's alignment rules are to be set again before it is laid out.
         */
        void onAlignRequested();

        /**
         * A drag ended: movementType 1 moved the keyboard up or down, 2 sideways, 0 changed its
         * size.
         */
        void onScaleEnd(int movementType);

        void onDismiss();

        void onReset();
    }

    /**
     * A gesture's mode is fixed on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_HEIGHT = 1;
    private static final int MODE_WIDTH = 2;
    private static final int MODE_MOVE = 3;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The button rectangles are set in onDraw, so touches hit-test the buttons where they were
     * last drawn; before the first draw they are empty and catch nothing.
     */
    private final RectF resetButton = new RectF();
    private final RectF okButton = new RectF();
    /**
     * How close to an edge a touch must be, 24dp either way, to grab it.
     */
    private final float touchSlop;

    private LatinIME latinIme;
    private OnScaleViewEventListener listener;
    private int compatMarginTop;
    private int keyboardWidth;
    private int keyboardHeight;
    private int bottomMargin;
    private int leftMargin;
    /**
     * Margins at the time setLatinIme ran; the frame is drawn offset by how far the current
     * margins have moved from these.
     */
    private int initialBottomMargin;
    private int initialLeftMargin;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * Values at ACTION_DOWN. Each move adds the finger's total offset to these, so it is measured
     * from the start of the gesture.
     */
    private int downWidth;
    private int downHeight;
    private int downLeftMargin;
    private int downBottomMargin;

    public DragScaleLayout(Context context) {
        this(context, null);
    }

    public DragScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = dp(24);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));
        framePaint.setColor(getResources().getColor(R.color.btn_ok));
        fillPaint.setColor(getResources().getColor(R.color.btn_ok));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes the keyboard's current size and margins.
     */
    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
        keyboardWidth = BoardManager.getKeyboardWidth();
        keyboardHeight = BoardManager.getKeyboardHeight();
        RelativeLayout container = BoardManager.getKeyboardContainer();
        // The margins are read only when the container uses RelativeLayout params; otherwise the
        // previous values are kept.
        if (container != null && container.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            leftMargin = params.leftMargin;
            bottomMargin = params.bottomMargin;
        }
        initialLeftMargin = leftMargin;
        initialBottomMargin = bottomMargin;
    }

    public void setOnScaleViewEventListener(OnScaleViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Height above the keyboard's top edge that the frame's view starts at: the room the top bar
     * can be dragged into.
     */
    public void setCompateMargTop(int compatMarginTop) {
        this.compatMarginTop = compatMarginTop;
        requestLayout();
        invalidate();
    }

    public int getKeyboardWidth() {
        return keyboardWidth;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getKeyboardBottomMargin() {
        return bottomMargin;
    }

    public int getKeyboardLeftMargin() {
        return leftMargin;
    }

    /**
     * Back to the default size of the docked or the floating keyboard.
     */
    public void resetSize() {
        // A floating keyboard gets both its base width and height back; a docked one only has its
        // height recomputed.
        if (isFloating()) {
            keyboardWidth = KeyboardSettings.getKeyboardBaseWidth(getResources());
            keyboardHeight = KeyboardSettings.getKeyboardHeight(latinIme != null ? latinIme : getContext());
        } else {
            keyboardHeight = KeyboardSettings.computeKeyboardWidth(getResources(), true);
        }
        if (listener != null) {
            listener.onAlignRequested();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is as tall as the margin above plus the larger of the height being set and the
        // keyboard's current height, so a frame dragged taller than the keyboard still fits.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                compatMarginTop + Math.max(keyboardHeight, BoardManager.getKeyboardHeight()));
    }

    /**
     * The keyboard's bottom edge stays where it is unless the keyboard is moved; a taller keyboard
     * reaches further up.
     */
    private RectF getFrame() {
        // The bottom sits at compatMarginTop plus the keyboard's current height, raised by however
        // far bottomMargin has grown; the top lies keyboardHeight above it. For example, with
        // compatMarginTop 100, a keyboard 600 high, unchanged margins and keyboardHeight dragged
        // to 700, the bottom is at 700 and the top at 0.
        float bottom = compatMarginTop + BoardManager.getKeyboardHeight() - (bottomMargin - initialBottomMargin);
        // Docked, the frame spans the whole view width. Floating, it is shifted by the left
        // margin's change and is keyboardWidth wide.
        float left = isFloating() ? leftMargin - initialLeftMargin : 0;
        float right = isFloating() ? left + keyboardWidth : getWidth();
        return new RectF(left, bottom - keyboardHeight, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getFrame();
        canvas.drawRect(frame, framePaint);
        float barWidth = dp(48);
        // A handle bar 48dp wide and 6dp tall is centred on the top edge; a floating keyboard gets
        // a matching one on the right edge.
        canvas.drawRect(frame.centerX() - barWidth / 2, frame.top - dp(3), frame.centerX() + barWidth / 2,
                frame.top + dp(3), fillPaint);
        if (isFloating()) {
            canvas.drawRect(frame.right - dp(3), frame.centerY() - barWidth / 2, frame.right + dp(3),
                    frame.centerY() + barWidth / 2, fillPaint);
        }
        float buttonWidth = dp(72);
        float buttonHeight = dp(36);
        // Reset and OK are 72 by 36dp each, placed 8dp either side of the frame's centre.
        resetButton.set(frame.centerX() - buttonWidth - dp(8), frame.centerY() - buttonHeight / 2,
                frame.centerX() - dp(8), frame.centerY() + buttonHeight / 2);
        okButton.set(frame.centerX() + dp(8), resetButton.top, frame.centerX() + buttonWidth + dp(8), resetButton.bottom);
        drawButton(canvas, resetButton, getResources().getString(R.string.drag_scale_reset));
        drawButton(canvas, okButton, getResources().getString(R.string.action_ok));
    }

    private void drawButton(Canvas canvas, RectF button, String label) {
        canvas.drawRoundRect(button, dp(4), dp(4), fillPaint);
        // Shifting by half of ascent plus descent centres the text vertically on the button.
        canvas.drawText(label, button.centerX(), button.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF frame = getFrame();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downWidth = keyboardWidth;
                downHeight = keyboardHeight;
                downLeftMargin = leftMargin;
                downBottomMargin = bottomMargin;
                // The buttons are tested first, so a tap on them never starts a drag. Then come
                // the top edge and, when floating, the right edge and the inside. A touch that
                // matches none returns false, so the rest of that gesture is not delivered here.
                if (resetButton.contains(downX, downY) || okButton.contains(downX, downY)) {
                    mode = MODE_NONE;
                } else if (Math.abs(downY - frame.top) < touchSlop) {
                    mode = MODE_HEIGHT;
                } else if (isFloating() && Math.abs(downX - frame.right) < touchSlop) {
                    mode = MODE_WIDTH;
                } else if (isFloating() && frame.contains(downX, downY)) {
                    mode = MODE_MOVE;
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (mode == MODE_HEIGHT) {
                    // Dragging up gives a negative dy and a taller keyboard: downHeight 600 and dy
                    // -50 give 650, which is then clamped between the settings' minimum and
                    // maximum heights.
                    keyboardHeight = clamp((int) (downHeight - dy), KeyboardSettings.getKeyboardMinHeight(getContext()),
                            KeyboardSettings.getKeyboardMaxHeight(getContext()));
                } else if (mode == MODE_WIDTH) {
                    // The width stays at least 200dp and no wider than the room to the right of
                    // the left margin.
                    keyboardWidth = clamp((int) (downWidth + dx), (int) dp(200), getWidth() - leftMargin);
                } else if (mode == MODE_MOVE) {
                    // The keyboard stays within the view horizontally; bottomMargin grows when
                    // dragging up and never goes below 0.
                    leftMargin = clamp((int) (downLeftMargin + dx), 0, Math.max(0, getWidth() - keyboardWidth));
                    bottomMargin = Math.max(0, (int) (downBottomMargin - dy));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int finished = mode;
                mode = MODE_NONE;
                if (listener == null) {
                    return true;
                }
                // The buttons fire only when the gesture began on one, and the release position
                // picks which, so pressing Reset and releasing on OK dismisses.
                if (finished == MODE_NONE) {
                    if (resetButton.contains(event.getX(), event.getY())) {
                        listener.onReset();
                    } else if (okButton.contains(event.getX(), event.getY())) {
                        listener.onDismiss();
                    }
                } else if (finished == MODE_MOVE) {
                    // The direction is the axis with the larger total travel: dx 30 and dy -80
                    // report 1, up or down.
                    boolean sideways = Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY);
                    listener.onScaleEnd(sideways ? 2 : 1);
                } else {
                    // Height and width drags both report 0.
                    listener.onScaleEnd(0);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only ends the mode; the listener is not told, and the values
                // already changed stay.
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean isFloating() {
        // The game keyboard is the one treated as floating here.
        return InputViewManager.getInstance().isGameKeyboard();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
