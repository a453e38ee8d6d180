/*
 * Draws a row of words separated by thin dividers and turns a tap into a callback for the word
 * under the finger. setSuggestions copies the words and rebuilds items, one Item per word and per
 * divider, each sized from the view's current width and height; onSizeChanged rebuilds them when
 * the size changes. Drawing, hit testing and the accessibility helper all read the same items
 * list, so the helper's tree is invalidated whenever the words change.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralerix.accessibility.hover.SuggestionTouchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of suggested words. Its items alternate word and divider: word n is item 2n and the
 * divider after it item 2n + 1. The words share the width equally. With TalkBack, hovering reads
 * the words through a SuggestionTouchHelper.
 */
public class SuggestionView extends View {

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public static class Item {
        private final CharSequence text;
        /**
         * Written by layoutItems and read by drawing, hit testing and callers of getBounds, so the
         * bounds change whenever the items are laid out again.
         */
        private final Rect bounds = new Rect();

        Item(CharSequence text) {
            this.text = text;
        }

        /**
         * The word, or null for a divider.
         */
        public CharSequence getText() {
            return text;
        }

        public Rect getBounds() {
            return bounds;
        }
    }

    /**
     * The words as last set; items is rebuilt from this list.
     */
    private final List<CharSequence> suggestions = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int dividerWidth;
    private final SuggestionTouchHelper touchHelper;
    private OnItemClickListener itemClickListener;

    public SuggestionView(Context context) {
        this(context, null);
    }

    public SuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Gives one divider pixel per density unit, rounded: density 2.75 gives 3 px, and density
        // 0.4 rounds to 0, which the max lifts to 1.
        dividerWidth = Math.max(1, Math.round(density));
        textPaint.setColor(Color.BLACK);
        // Uses 16 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.GRAY);
        touchHelper = new SuggestionTouchHelper(this);
        ViewCompat.setAccessibilityDelegate(this, touchHelper);
    }

    public void setSuggestions(List<? extends CharSequence> words) {
        suggestions.clear();
        if (words != null) {
            suggestions.addAll(words);
        }
        layoutItems();
        // invalidateRoot tells the accessibility helper that its virtual items have changed.
        touchHelper.invalidateRoot();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Returns the backing list itself; editing it does not rebuild items until setSuggestions runs
     * or the size changes.
     */
    public List<CharSequence> getSuggestions() {
        return suggestions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The index of the item under the point, or -1 when there is none.
     */
    public int getItemIndexAt(int x, int y) {
        // A linear scan over words and dividers alike, so a point on a divider returns that
        // divider's odd index.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).bounds.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public int getLastVisibleItemIndex() {
        // Counts every item as visible; with no words, this returns -1.
        return items.size() - 1;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    /**
     * Hands a word to the listener; a divider is not clickable.
     */
    public void performItemClick(Item item) {
        if (item != null && item.text != null && itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }

    private void layoutItems() {
        items.clear();
        int count = suggestions.size();
        if (count == 0) {
            return;
        }
        // Example: a width of 1000, three words and a 3 px divider give (1000 - 6) / 3 = 331, and
        // integer division leaves 1 px at the right that no item covers. Before the first layout
        // the width is 0 and the result can be negative, which leaves empty bounds until
        // onSizeChanged lays the items out again.
        int wordWidth = (getWidth() - (count - 1) * dividerWidth) / count;
        int left = 0;
        for (int i = 0; i < count; i++) {
            Item word = new Item(suggestions.get(i));
            word.bounds.set(left, 0, left + wordWidth, getHeight());
            items.add(word);
            left += wordWidth;
            // No divider follows the last word, so n words give 2n - 1 items.
            if (i < count - 1) {
                Item divider = new Item(null);
                divider.bounds.set(left, 0, left + dividerWidth, getHeight());
                items.add(divider);
                left += dividerWidth;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Item item : items) {
            Rect bounds = item.bounds;
            if (item.text == null) {
                canvas.drawRect(bounds, dividerPaint);
            } else {
                // ascent is negative, so the baseline moves down by half the text height: ascent
                // -15 and descent 4 put it 5.5 px below the centre, which centres the glyphs
                // vertically.
                float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(item.text, 0, item.text.length(), bounds.exactCenterX(), baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event is what makes the matching up event arrive here.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The hit test uses only the release point, so pressing one word and releasing over
            // another clicks the second; a release on a divider or outside the items does nothing.
            int index = getItemIndexAt((int) event.getX(), (int) event.getY());
            if (index >= 0) {
                performItemClick(items.get(index));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The helper gets hover events first, and the view handles only those the helper leaves.
        return touchHelper.handleHoverEvent(event) || super.dispatchHoverEvent(event);
    }
}
