/*
 * Base holder for a store-page row. bind stores the entry, shows its title (hidden when empty) and
 * rebuilds one inflated cell per item inside entry_items. Title taps go to onEntryClick with the
 * bound entry. Cell taps go through onItemClicked, which by default reports the entry, the item
 * and this row's source, and which subclasses may override. Subclasses fix the cell layout and the
 * source through the constructor; with a cell layout of 0, bind handles only the title.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A row of a store page: its title (a tap opens the row's own link) and one cell per item (a tap
 * opens the item, reported with this row's source).
 */
public class EntryHolder extends RecyclerView.ViewHolder {

    /**
     * One listener for both kinds of tap; it is set apart from bind and may stay null, in which
     * case taps do nothing.
     */
    public interface EntryClickListener {
        void onEntryClick(View v, LayoutItemEntry entry);

        void onItemClick(View v, LayoutItemEntry entry, Item item, String source);
    }

    /**
     * Written by bind and read by the title listener at tap time, so a tap reports the entry bound
     * last and is ignored before the first bind.
     */
    protected LayoutItemEntry entry;
    private EntryClickListener entryClickListener;
    private final TextView titleView;
    private final ViewGroup itemsView;
    private final int itemLayout;
    private final String source;

    /**
     * itemLayout is the cell of one item (0 for a row that shows no item cells).
     */
    protected EntryHolder(View itemView, int itemLayout, String source) {
        super(itemView);
        this.itemLayout = itemLayout;
        this.source = source;
        titleView = (TextView) itemView.findViewById(R.id.entry_title);
        itemsView = (ViewGroup) itemView.findViewById(R.id.entry_items);
        // Layouts without an entry_title view get no title handling at all.
        if (titleView != null) {
            // Created once here rather than on each bind; it reads the current entry when tapped.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entryClickListener != null && entry != null) {
                        entryClickListener.onEntryClick(v, entry);
                    }
                }
            });
        }
    }

    public void setOnEntryClickListener(EntryClickListener listener) {
        this.entryClickListener = listener;
    }

    public void bind(LayoutItemEntry entry) {
        this.entry = entry;
        if (titleView != null) {
            titleView.setText(entry.getTitle());
            // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
            titleView.setVisibility(TextUtils.isEmpty(entry.getTitle()) ? View.GONE : View.VISIBLE);
        }
        // Rows with no item container or with itemLayout 0 stop after the title; SliderHolder and
        // ThemeCardHolder rely on this and show their items themselves.
        if (itemsView == null || itemLayout == 0) {
            return;
        }
        // Holders are reused for other entries, so the old cells must go first or they would pile
        // up; a null item list then leaves the row empty.
        itemsView.removeAllViews();
        if (entry.getItems() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (final Item item : entry.getItems()) {
            // Inflated without attaching so the click listener is set before addView puts the cell
            // in place.
            View cell = inflater.inflate(itemLayout, itemsView, false);
            bindItemView(cell, item);
            // Each listener captures its own final item, so tapping the third cell reports the
            // third item.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(v, item);
                }
            });
            itemsView.addView(cell);
        }
    }

    /**
     * Shows the item's name and image in a cell (or card) that holds item_name and item_image.
     */
    protected void bindItemView(View view, Item item) {
        TextView nameView = (TextView) view.findViewById(R.id.item_name);
        if (nameView != null) {
            nameView.setText(item.name);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        if (imageView != null) {
            // A null or empty image URL hides the picture and skips Glide entirely.
            imageView.setVisibility(TextUtils.isEmpty(item.image) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.image)) {
                Glide.with(view.getContext()).load(item.image)
                        .placeholder(R.color.image_place_holder).into(imageView);
            }
        }
    }

    /**
     * Default cell-tap handling; ThumbnailHolder replaces it to report only the item.
     */
    protected void onItemClicked(View v, Item item) {
        if (entryClickListener != null) {
            entryClickListener.onItemClick(v, entry, item, source);
        }
    }
}
