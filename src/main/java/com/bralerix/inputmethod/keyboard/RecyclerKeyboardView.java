package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.ScrollStateListener;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * A page of items loaded on demand: a RecyclerView with a loading spinner and an error or empty
 * message over it. The page loads once startLoad is called, when it becomes the selected page, and
 * release drops what it holds. A load session started by a subclass (sessionExtra and
 * sessionStartTime) is reported on release.
 */
public abstract class RecyclerKeyboardView extends FrameLayout implements ScrollStateListener {

    /**
     * An adapter whose items release can drop.
     */
    public interface ClearableAdapter {
        void clearItems();
    }

    protected EventTracker.Extra sessionExtra;
    protected long sessionStartTime;
    /**
     * True from startLoad until release: the page is the selected one.
     */
    protected boolean shown;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final ProgressBar loadingView;
    private final ErrorView errorView;
    private ScrollStateListener scrollListener;

    public RecyclerKeyboardView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(createLayoutManager(context));
        adapter = createAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(view, newState);
                }
            }
        });
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new ErrorView(context);
        errorView.setVisibility(GONE);
        errorView.setOnRetryListener(new ErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                hideErrorView();
                showLoadingView();
                RecyclerKeyboardView.this.onRetry();
            }
        });
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts loading when the page is not loaded yet.
     */
    public void startLoad() {
        if (!shown) {
            shown = true;
            loadData();
        }
    }

    public abstract void loadData();

    protected abstract String getKAELayout();

    public abstract RecyclerView.Adapter createAdapter(Context context);

    /**
     * A vertical list unless the subclass lays its items out otherwise.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * The retry button was tapped: loads again.
     */
    protected void onRetry() {
        loadData();
    }

    /**
     * Results arrived while the page is the selected one.
     */
    public void onShown() {
        RnnTrace.logEventSimple(getContext(), getKAELayout(), "page_show", "item");
    }

    /**
     * Reports the load session, if one was started, and drops the items; the next startLoad loads
     * again.
     */
    public void release() {
        if (sessionExtra != null && sessionStartTime > 0) {
            sessionExtra.putString("SessionTime", String.valueOf(SystemClock.elapsedRealtime() - sessionStartTime));
            RnnTrace.logEventDetailed(getContext(), getKAELayout(), "load_session", "item", sessionExtra);
        }
        shown = false;
        if (adapter instanceof ClearableAdapter) {
            ((ClearableAdapter) adapter).clearItems();
        }
        hideLoadingView();
        hideErrorView();
    }

    public void resetSession() {
        sessionExtra = null;
        sessionStartTime = 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The page's adapter, also while it is detached from the list.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnScrollListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    /**
     * Colour of the messages; -1 keeps the default.
     */
    public void setColor(int color) {
        errorView.setColor(color);
    }

    public void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    public void showErrorView() {
        hideLoadingView();
        errorView.showError();
    }

    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    public void showEmptyView() {
        hideLoadingView();
        errorView.showEmpty();
    }
}
