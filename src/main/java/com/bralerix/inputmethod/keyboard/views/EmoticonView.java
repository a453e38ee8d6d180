package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.emoji.EmojiCategoryView;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiTextView;
import com.bralerix.inputmethod.keyboard.handler.EmojiClickHandler;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.ui.adapter.EmojiRecyclerAdapter;
import com.bralerix.widget.viewpagerindicator.EmojiIndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kaomoji page: the emoticon groups of the emoji panel, one pager page each, in a grid wide
 * enough for text faces. A tap commits the face like an emoji.
 */
public class EmoticonView extends FunBaseView implements EmojiPanel.OnLoadListener,
        EmojiRecyclerAdapter.TextViewProvider, RecyclerViewIndicator.OnItemSelectListener {
    /**
     * The emoji panel's group id of the emoticons.
     */
    private static final int EMOTICON_GROUP = 17;
    private static final int COLUMNS = 3;

    private ViewPager viewPager;
    private RecyclerViewIndicator indicator;
    private View loadingView;
    private EmojiIndicatorAdapter indicatorAdapter;
    private final List<List<EmojiKey>> pages = new ArrayList<>();
    private final EmoticonPagerAdapter pagerAdapter = new EmoticonPagerAdapter();
    private EmojiClickHandler clickHandler;

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (RecyclerViewIndicator) findViewById(R.id.indicator);
        loadingView = findViewById(R.id.emoji_loading);
        indicatorAdapter = new EmojiIndicatorAdapter();
        indicator.setListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                indicator.setCurrentItem(position);
            }
        });
        clickHandler = new EmojiClickHandler(context, this, actionListener);
    }

    @Override
    public void setup() {
        super.setup();
        viewPager.setAdapter(pagerAdapter);
        indicator.setAdapter(indicatorAdapter);
    }

    @Override
    public void setTabLabelColor(int color) {
        super.setTabLabelColor(color);
        indicatorAdapter.setTintColor(color);
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        KeyboardActionListener previous = actionListener;
        super.setKeyboardActionListener(listener);
        if (actionListener != previous) {
            clickHandler = new EmojiClickHandler(context, this, actionListener);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        RnnTrace.logEventSimple(getContext(), "keyboard_kaomoji", "show", "item");
        EmojiPanel emojiPanel = (EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI);
        if (emojiPanel.isLoaded()) {
            loadPages(emojiPanel);
        } else {
            loadingView.setVisibility(VISIBLE);
            viewPager.setVisibility(INVISIBLE);
            emojiPanel.setOnLoadListener(this);
            emojiPanel.reload();
        }
    }

    @Override
    public void onLoaded() {
        loadPages((EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI));
    }

    @Override
    public void onHide() {
        super.onHide();
        ((EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI)).setOnLoadListener(null);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        pages.clear();
        pagerAdapter.notifyDataSetChanged();
        indicatorAdapter.clearItems();
    }

    private void loadPages(EmojiPanel emojiPanel) {
        loadingView.setVisibility(GONE);
        viewPager.setVisibility(VISIBLE);
        pages.clear();
        List<EmojiIndicatorAdapter.EmojiCategory> categories = new ArrayList<>();
        List<List<EmojiKey>> panelPages = emojiPanel.getPages();
        List<Integer> groupIds = emojiPanel.getGroupIds();
        for (int i = 0; i < groupIds.size() && i < panelPages.size(); i++) {
            if (groupIds.get(i) == EMOTICON_GROUP) {
                EmojiIndicatorAdapter.EmojiCategory category = new EmojiIndicatorAdapter.EmojiCategory();
                category.titleRes = R.string.emoji_indicator_emotion_tb;
                category.iconRes = R.drawable.h_emoji_emoticon_light_normal;
                category.selectedIconRes = R.drawable.h_emoji_emoticon_raw_pressed;
                category.index = pages.size();
                category.itemCount = 1;
                categories.add(category);
                pages.add(panelPages.get(i));
            }
        }
        pagerAdapter.notifyDataSetChanged();
        indicatorAdapter.setItems(categories);
        if (selectedIndex >= pages.size()) {
            selectedIndex = 0;
        }
        viewPager.setCurrentItem(selectedIndex);
        indicator.setCurrentItem(selectedIndex);
    }

    @Override
    public EmojiTextView getTextView() {
        return new EmojiTextView(context);
    }

    @Override
    public boolean onItemSelect(IndicatorItem item, int position, boolean isUser) {
        if (isUser && position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position);
        }
        return true;
    }

    private class EmoticonPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmojiCategoryView page = new EmojiCategoryView(getContext(), COLUMNS, clickHandler, null, EmoticonView.this);
            page.setWidth(viewWidth / COLUMNS);
            // The adapter takes the text colour under this name.
            ((EmojiRecyclerAdapter) page.getAdapter()).setSelectedIndex(tabLabelColor);
            page.setData(pages.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are built again when the faces or the listener change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
