/*
 * Shared base for the tab strips. It keeps the item list, the selected position and the styling
 * values, and routes each bind to bindSelectedItem or bindNormalItem. A tap goes to the
 * ItemSelectListener. The selection moves only when the listener returns true, through
 * updatePosition, which rebinds the old and new tabs. Subclasses supply the two bind methods,
 * page-scroll handling and item lookup.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorAdapter<M extends IndicatorItem> extends RecyclerView.Adapter {

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public View container;

        public BaseViewHolder(View convertView) {
            super(convertView);
            this.container = convertView;
        }
    }

    public interface ItemSelectListener<M extends IndicatorItem> {
        /**
         * Returns true when the tap was handled and the tab should become selected.
         */
        boolean onItemSelect(M item, int position);
    }

    /**
     * Starts at 0, so the first item is drawn as selected before any selection is made.
     */
    private int currentPosition = 0;
    protected int tintColor = -1;
    /**
     * A value of zero or less means unset; subclasses apply the size only when it is positive.
     */
    protected int textSize = -1;
    private ItemSelectListener itemSelectListener;
    private boolean clickEnabled = true;

    protected List<M> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    protected abstract void bindNormalItem(BaseViewHolder holder, int position);

    public void setOnItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setItems(List<M> items) {
        // A null or empty list is ignored and the current items stay in place. Only clearItems
        // empties the strip.
        if (null == items || items.size() == 0) {
            return;
        }
        clearItems();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickEnabled(boolean enable) {
        this.clickEnabled = enable;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    protected abstract void bindSelectedItem(BaseViewHolder holder, int position);

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void bindItem(final BaseViewHolder holder, int position) {
        if (currentPosition == position) {
            bindSelectedItem(holder, position);
        } else {
            bindNormalItem(holder, position);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }

                if (null == itemSelectListener) {
                    return;
                }
                // The adapter position is read at click time rather than captured at bind time,
                // because the holder may have moved. A negative position or an index past the list
                // is dropped.
                final int position = holder.getAdapterPosition();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                boolean processed = itemSelectListener.onItemSelect(items.get(position), position);
                if (processed) {
                    updatePosition(position);
                }
            }
        });
    }

    public void setCurrentPosition(int position) {
        updatePosition(position);
    }

    protected abstract void onPageScrolled(int position);

    protected abstract M getItemAt(int position);

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * Both rows are notified before currentPosition changes, so the old index is still known. For
     * example, moving from 2 to 5 rebinds rows 5 and 2, and those rebinds see 5 as selected.
     * Setting the same position does nothing.
     */
    protected void updatePosition(int position) {
        if (currentPosition != position) {
            notifyItemChanged(position);
            notifyItemChanged(currentPosition);
            currentPosition = position;
        }
    }

}
