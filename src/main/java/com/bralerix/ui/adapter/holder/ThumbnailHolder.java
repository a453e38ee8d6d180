/*
 * A store row with item cells like the other rows, but cell taps skip the EntryClickListener.
 * onItemClicked is overridden to pass only the view and the item to ThumbnailClickListener, while
 * title taps still go to EntryClickListener.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.Item;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A row of small pictures of a store page; a tap on one goes to the thumbnail listener.
 */
public class ThumbnailHolder extends EntryHolder {

    public interface ThumbnailClickListener {
        void onItemClick(View v, Item item);
    }

    private ThumbnailClickListener itemClickListener;

    public static ThumbnailHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ThumbnailHolder(inflater.inflate(R.layout.item_entry_row, parent, false));
    }

    public ThumbnailHolder(View itemView) {
        super(itemView, R.layout.item_entry_cell, "thumbnail");
    }

    public void setOnItemClickListener(ThumbnailClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onItemClicked(View v, Item item) {
        // When no thumbnail listener is set, cell taps do nothing even if an entry listener is
        // set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, item);
        }
    }
}
