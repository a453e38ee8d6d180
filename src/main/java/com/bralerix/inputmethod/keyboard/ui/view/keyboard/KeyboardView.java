package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.hover.KeyboardHoverManager;
import com.bralerix.feedback.ClickFeedback;
import com.bralerix.font.FontManager;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.internal.KeyState;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Draws the keys of the current Keyboard and turns a tap on a key into a call of the action
 * listener: the key under the finger when it is lifted is the one typed, and a key pressed gives
 * the click feedback (key sound, vibration). It also shows a preview bubble for the strip's
 * suggestions. Keys and labels take the current theme's key background and key text colour and
 * the chosen font each time they are drawn.
 */
public class KeyboardView extends View {
    private Keyboard keyboard;
    private KeyboardActionListener actionListener = KeyboardActionListener.EMPTY_LISTENER;
    private KeyboardHoverManager hoverManager;
    private KeyboardIconsSet iconsSet;
    private Key pressedKey;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    private final int labelColor;
    private final int pressedKeyColor;
    private Drawable keyBackground;
    private final float keyGap;

    private String previewText;
    private final RectF previewRect = new RectF();
    private float previewTextSize;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        labelColor = res.getColor(R.color.keyboard_key_label_color);
        pressedKeyColor = res.getColor(R.color.keyboard_key_pressed_color);
        keyGap = res.getDimension(R.dimen.keyboard_key_gap);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        iconsSet = new KeyboardIconsSet(res);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        pressedKey = null;
        refreshLayout();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setActionListener(KeyboardActionListener listener) {
        actionListener = listener != null ? listener : KeyboardActionListener.EMPTY_LISTENER;
    }

    public KeyboardActionListener getActionListener() {
        return actionListener;
    }

    /**
     * The key at a point of this view, or null where there is none.
     */
    public Key getKeyAt(int x, int y) {
        return keyboard != null ? keyboard.getKey(x - getPaddingLeft(), y - getPaddingTop()) : null;
    }

    /**
     * Explore-by-touch types the key the finger was lifted from.
     */
    public void onKeyHoverExit(Key key) {
        actionListener.onCodeInput(key.getCode(), -1, -1);
    }

    /**
     * Measures and draws the keys again, after the keyboard or the space it sits in changed.
     */
    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Shows text in a bubble of the given width above the point (x, y), lifted by offsetY. A
     * fontSize of 0 takes the size of the key labels.
     */
    public void showPreview(String text, int x, int y, int width, int offsetY, int fontSize) {
        previewText = text;
        previewTextSize = fontSize > 0 ? fontSize : labelPaint.getTextSize();
        float top = Math.max(0, y - offsetY);
        previewRect.set(x, top, x + width, top + Math.max(offsetY, previewTextSize * 2));
        invalidate();
    }

    /**
     * A null text hides the preview.
     */
    public void setPreview(String text) {
        previewText = text;
        invalidate();
    }

    public void hidePreviews() {
        setPreview(null);
    }

    /**
     * Lets go of a key held down and hides the preview.
     */
    public void clearState() {
        pressedKey = null;
        hidePreviews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(keyboard.getWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Takes the current theme's key background and key text colour (the default label colour
     * where a pack has none) and the chosen font.
     */
    private void applyTheme() {
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        keyBackground = theme.getDrawableByName("keyBackground");
        ColorStateList textColor = theme.getColorStateListByName("keyTextColor");
        labelPaint.setColor(textColor != null ? textColor.getDefaultColor() : labelColor);
        labelPaint.setTypeface(FontManager.getInstance().getTypeface());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyTheme();
        if (keyboard != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            for (Key key : keyboard.getKeys()) {
                drawKey(canvas, key);
            }
            canvas.restore();
        }
        if (previewText != null) {
            keyPaint.setColor(pressedKeyColor);
            canvas.drawRoundRect(previewRect, keyGap, keyGap, keyPaint);
            float labelSize = labelPaint.getTextSize();
            labelPaint.setTextSize(previewTextSize);
            canvas.drawText(previewText, previewRect.centerX(),
                    previewRect.centerY() - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
            labelPaint.setTextSize(labelSize);
        }
    }

    /**
     * A held key, and the shift key while shifted, are drawn in the pressed colour, the others
     * with the theme's key background. Single-letter labels show in capitals while shifted, and
     * the shift key's label while shift is locked.
     */
    private void drawKey(Canvas canvas, Key key) {
        boolean pressed = key == pressedKey || (key.getCode() == -1 && keyboard.isShifted());
        keyRect.set(key.getX() + keyGap / 2, key.getY() + keyGap / 2,
                key.getX() + key.getWidth() - keyGap / 2, key.getY() + key.getHeight() - keyGap / 2);
        if (pressed) {
            keyPaint.setColor(pressedKeyColor);
            canvas.drawRoundRect(keyRect, keyGap, keyGap, keyPaint);
        } else {
            keyBackground.setBounds((int) keyRect.left, (int) keyRect.top, (int) keyRect.right, (int) keyRect.bottom);
            keyBackground.draw(canvas);
        }

        Drawable icon = key.getIcon(iconsSet, 255, pressed ? KeyState.PRESSED : KeyState.NORMAL);
        if (icon != null) {
            icon.setBounds((int) keyRect.left, (int) keyRect.top, (int) keyRect.right, (int) keyRect.bottom);
            icon.draw(canvas);
            return;
        }
        String label = key.getLabel();
        if (label == null) {
            return;
        }
        if (keyboard.isShifted() && label.length() == 1 || key.getCode() == -1 && keyboard.isShiftLocked()) {
            label = label.toUpperCase(keyboard.id.locale);
        }
        labelPaint.setTextSize(key.getHeight() * (label.length() == 1 ? 0.45f : 0.3f));
        canvas.drawText(label, keyRect.centerX(),
                keyRect.centerY() - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Key key = getKeyAt(x, y);
                if (key != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ClickFeedback.perform(this);
                }
                if (key != pressedKey) {
                    pressedKey = key;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                Key tapped = getKeyAt(x, y);
                pressedKey = null;
                invalidate();
                if (tapped != null) {
                    actionListener.onCodeInput(tapped.getCode(), x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (hoverManager == null) {
            hoverManager = new KeyboardHoverManager(this);
        }
        hoverManager.dispatchHoverEvent(event);
        return true;
    }
}
