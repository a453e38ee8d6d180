/*
 * Stacks a RecyclerView, a centred ProgressBar and a centred TextView in one FrameLayout and keeps
 * exactly one of them visible through show. The list starts visible, and showProgress and
 * showEmpty switch away from it. An observer registered on the current adapter switches back to
 * the list whenever a change or an insert leaves the adapter with at least one row.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A list with a progress view and an empty view in its place: showProgress while loading,
 * showEmpty when there is nothing; the list shows itself as soon as its adapter has rows.
 */
public class UltimateRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final ProgressBar progressView;
    private final TextView emptyView;
    /**
     * Kept so that setAdapter can unregister the observer from the adapter it replaces.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Only full changes and inserts are observed; removals and range changes keep whichever view
     * is showing, even when the list becomes empty.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showListIfFilled();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showListIfFilled();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(context);
        emptyView.setText(R.string.list_empty);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter newAdapter) {
        // Unregistering first stops the old adapter's notifications from toggling views after the
        // swap.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapter = newAdapter;
        recyclerView.setAdapter(newAdapter);
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(observer);
        }
        // With a null or empty adapter nothing switches, so a progress or empty view already
        // showing stays up.
        showListIfFilled();
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    private void showListIfFilled() {
        // This only ever moves to the list; going back to progress or empty needs an explicit
        // call.
        if (adapter != null && adapter.getItemCount() > 0) {
            show(recyclerView);
        }
    }

    private void show(View view) {
        // Uses GONE rather than INVISIBLE, so hidden children take no layout space.
        recyclerView.setVisibility(view == recyclerView ? View.VISIBLE : View.GONE);
        progressView.setVisibility(view == progressView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(view == emptyView ? View.VISIBLE : View.GONE);
    }
}
