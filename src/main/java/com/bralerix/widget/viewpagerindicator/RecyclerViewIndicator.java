package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal tab strip over an IndicatorAdapter. Tab positions match the pager's pages one to one.
 * The listener hears of every selection: a tap on a tab with isUser true, setCurrentItem with
 * isUser false.
 */
public class RecyclerViewIndicator extends RecyclerView {

    public interface OnItemSelectListener {
        boolean onItemSelect(IndicatorItem item, int position, boolean isUser);
    }

    private OnItemSelectListener listener;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof IndicatorAdapter) {
            ((IndicatorAdapter<?>) adapter).setOnItemSelectListener(new IndicatorAdapter.ItemSelectListener<IndicatorItem>() {
                @Override
                public boolean onItemSelect(IndicatorItem item, int position) {
                    return listener != null && listener.onItemSelect(item, position, true);
                }
            });
        }
    }

    /**
     * Selects and shows the tab at position. A position outside the tabs is ignored.
     */
    public void setCurrentItem(int position) {
        if (!(getAdapter() instanceof IndicatorAdapter)) {
            return;
        }
        IndicatorAdapter<?> adapter = (IndicatorAdapter<?>) getAdapter();
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        adapter.setCurrentPosition(position);
        scrollToPosition(position);
        if (listener != null) {
            listener.onItemSelect(adapter.getItemAt(position), position, false);
        }
    }

    /**
     * Back to the first tab, scrolled to the start, without telling the listener.
     */
    public void reset() {
        stopScroll();
        if (getAdapter() instanceof IndicatorAdapter) {
            ((IndicatorAdapter<?>) getAdapter()).setCurrentPosition(0);
        }
        scrollToPosition(0);
    }
}
