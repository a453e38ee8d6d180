/*
 * Shows only the first item of a row as one large card. The base class gets itemLayout 0, so it
 * builds no cells and handles just the title. bind picks item 0, or null when the list is null or
 * empty, and fills the item's name and picture on the card's own views. Taps on item_card go to
 * ThemeCardClickListener with that item instead of through onItemClicked.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.RatioImageView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A card of a store page that shows the first item of its row (a theme, emoji or sound) as a
 * large picture of the given aspect ratio.
 */
public class ThemeCardHolder extends EntryHolder {

    public interface ThemeCardClickListener {
        void onItemClick(View v, Item item);
    }

    private final RatioImageView imageView;
    private ThemeCardClickListener itemClickListener;
    /**
     * Null when the row has no items, and the card then ignores taps.
     */
    private Item item;

    public static ThemeCardHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ThemeCardHolder(inflater.inflate(R.layout.item_theme_card, parent, false));
    }

    public ThemeCardHolder(View itemView) {
        super(itemView, 0, "card");
        imageView = (RatioImageView) itemView.findViewById(R.id.item_image);
        // The item_card view must exist in item_theme_card, because the listener is set on it
        // without a null check.
        itemView.findViewById(R.id.item_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && item != null) {
                    itemClickListener.onItemClick(v, item);
                }
            }
        });
    }

    /**
     * Width divided by height of the picture.
     */
    public void setAspectRatio(float ratio) {
        imageView.setRatio(ratio);
    }

    public void setOnItemClickListener(ThemeCardClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void bind(LayoutItemEntry entry) {
        super.bind(entry);
        // For items [A, B, C] the card shows A; B and C are not shown anywhere.
        item = entry.getItems() != null && !entry.getItems().isEmpty() ? entry.getItems().get(0) : null;
        if (item != null) {
            // bindItemView is given the whole item view because the card layout holds item_name
            // and item_image directly.
            bindItemView(itemView, item);
        }
    }
}
