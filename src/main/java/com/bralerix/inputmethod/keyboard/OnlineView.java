package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fun panel page whose tabs (tags) come from the network: an indicator of tags over a pager with
 * one page per tag. The layout holds R.id.indicator (a RecyclerViewIndicator) and
 * R.id.emoji_keyboard_pager (a ViewPager). The tags load when the page is shown without them; a
 * tag's page loads when it becomes the selected one and is released when it is left.
 */
public abstract class OnlineView<T extends IndicatorItem> extends FunBaseView implements ErrorView.OnRetryListener {
    /**
     * True while the page shows no content (a failed or empty load), so the panel opens on another
     * page next time.
     */
    public boolean needsReset;
    /**
     * Set on release; answers that arrive afterwards touch no view.
     */
    protected boolean destroyed;
    protected ViewPager viewPager;
    protected View shortcutContainer;
    /**
     * elapsedRealtime of the last successful tag load, 0 before one.
     */
    protected long lastLoadTime;
    protected int selectedPosition;
    protected int pageWidth;
    protected int color = -1;
    protected Context viewContext;

    private RecyclerViewIndicator indicator;
    private IndicatorAdapter indicatorAdapter;
    private OnlinePagerAdapter pagerAdapter;
    private ProgressBar loadingView;
    private ErrorView errorView;
    private boolean selectingFromIndicator;

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract IndicatorAdapter createIndicator();

    protected abstract OnlinePagerAdapter createPagerAdapter();

    /**
     * Looks up the page's own views; runs in setup.
     */
    protected abstract void bindViews();

    protected abstract String getKAELayout();

    /**
     * Fetches the tags, showing loading, then content, empty or error.
     */
    protected abstract void loadTags();

    protected abstract void cancelLoading();

    /**
     * A tag was selected: by a tap when byUser, else by the pager or the page itself. Returns true
     * when the tag was taken.
     */
    public abstract boolean onTagSelected(IndicatorItem item, int position, boolean byUser);

    @Override
    protected void initViews() {
        super.initViews();
        viewContext = getContext();
        viewPager = (ViewPager) findViewById(R.id.emoji_keyboard_pager);
        indicator = (RecyclerViewIndicator) findViewById(R.id.indicator);
    }

    @Override
    public void setup() {
        super.setup();
        pageWidth = viewWidth;
        indicatorAdapter = createIndicator();
        indicatorAdapter.setTintColor(color);
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setAdapter(indicatorAdapter);
        indicator.setListener(new RecyclerViewIndicator.OnItemSelectListener() {
            @Override
            public boolean onItemSelect(IndicatorItem item, int position, boolean isUser) {
                selectingFromIndicator = true;
                try {
                    boolean taken = onTagSelected(item, position, isUser);
                    if (taken) {
                        startPageLoad(position);
                    }
                    return taken;
                } finally {
                    selectingFromIndicator = false;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selectedPosition) {
                    releasePage(selectedPosition);
                }
                selectedPosition = position;
                if (!selectingFromIndicator) {
                    indicator.setCurrentItem(position);
                }
                startPageLoad(position);
            }
        });
        // The loading and error views lie over the pager.
        loadingView = new ProgressBar(getContext());
        loadingView.setVisibility(GONE);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);
        errorView = new ErrorView(getContext());
        errorView.setVisibility(GONE);
        errorView.setColor(color);
        errorView.setOnRetryListener(this);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorParams.addRule(BELOW, R.id.indicator);
        addView(errorView, errorParams);
        bindViews();
    }

    @Override
    public void setTabLabelColor(int color) {
        super.setTabLabelColor(color);
        this.color = color;
        if (indicatorAdapter != null) {
            indicatorAdapter.setTintColor(color);
        }
        if (errorView != null) {
            errorView.setColor(color);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        destroyed = false;
        pageWidth = viewWidth;
        onPageShown();
        if (pagerAdapter.getCount() == 0 || needsReset) {
            loadTags();
        } else {
            indicator.setCurrentItem(selectedPosition);
            startPageLoad(selectedPosition);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        cancelLoading();
        releasePage(selectedPosition);
        onPageHidden();
    }

    /**
     * Drops the tags and their pages; the next show loads them again.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        destroyed = true;
        cancelLoading();
        // The pager destroys, and so releases, each page.
        pagerAdapter.setItems(null);
        indicatorAdapter.clearItems();
        lastLoadTime = 0;
    }

    /**
     * The page became visible; runs before the tags or the selected tag's page load.
     */
    public void onPageShown() {
        errorView.setVisibility(GONE);
    }

    /**
     * The page was hidden; its loads are stopped already.
     */
    public void onPageHidden() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onRetry() {
        loadTags();
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
    }

    public void showError() {
        loadingView.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
        errorView.showError();
        needsReset = true;
    }

    public void showEmpty() {
        loadingView.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
        errorView.showEmpty();
        needsReset = true;
    }

    public void showContent() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        viewPager.setVisibility(VISIBLE);
        needsReset = false;
    }

    public RecyclerViewIndicator getIndicator() {
        return indicator;
    }

    public IndicatorAdapter getIndicatorAdapter() {
        return indicatorAdapter;
    }

    public OnlinePagerAdapter getViewPagerAdapter() {
        return pagerAdapter;
    }

    private void startPageLoad(int position) {
        View page = viewPager.findViewWithTag(position);
        if (page instanceof RecyclerKeyboardView) {
            ((RecyclerKeyboardView) page).startLoad();
        }
    }

    private void releasePage(int position) {
        View page = viewPager.findViewWithTag(position);
        if (page instanceof RecyclerKeyboardView) {
            ((RecyclerKeyboardView) page).release();
        }
    }

    /**
     * One page per item. Each page view must carry its position as its tag.
     */
    public abstract class OnlinePagerAdapter<E> extends PagerAdapter {
        protected List<E> items = new ArrayList<>();

        /**
         * A null list empties the pager.
         */
        public void setItems(List<E> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public abstract Object createItemView(ViewGroup container, int position);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof RecyclerKeyboardView) {
                ((RecyclerKeyboardView) object).release();
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are built again whenever the items change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
