/*
 * Shows a list of EmojiKey items as a RecyclerView grid whose layout manager asks the adapter how
 * many columns each position spans. The constructor hands the same column count, the click
 * handler, the filter and the text view provider to the adapter, and setWidth and setData pass the
 * cell size and the emojis on to it.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.handler.EmojiClickHandler;
import com.bralerix.ui.adapter.EmojiRecyclerAdapter;

import java.util.List;

/**
 * One page of emojis: a grid of square cells, columns wide, in which a category gap spans a whole
 * row.
 */
public class EmojiCategoryView extends RecyclerView {
    private final EmojiRecyclerAdapter emojiAdapter;

    public EmojiCategoryView(Context context, int columns, EmojiClickHandler clickHandler,
                             EmojiRecyclerAdapter.OnEmojiFilter filter,
                             EmojiRecyclerAdapter.TextViewProvider textViewProvider) {
        super(context);
        // Counts below 1 become 1, so 0 gives a single column; GridLayoutManager rejects a span
        // count below 1.
        int columnCount = Math.max(1, columns);
        emojiAdapter = new EmojiRecyclerAdapter(context, textViewProvider);
        emojiAdapter.setColumns(columnCount);
        emojiAdapter.setEmojiClickListener(clickHandler);
        emojiAdapter.setFilter(filter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's answer must lie between 1 and columnCount, which is why both share
                // the same count.
                return emojiAdapter.getSpanSize(position);
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(emojiAdapter);
    }

    /**
     * Side of a cell in pixels: the width of one column.
     */
    public void setWidth(int width) {
        emojiAdapter.setItemSize(width);
    }

    public void setData(List<EmojiKey> emojis) {
        emojiAdapter.setEmojis(emojis);
    }
}
