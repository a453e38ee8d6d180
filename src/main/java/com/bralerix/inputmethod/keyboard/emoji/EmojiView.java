/*
 * Hosts the emoji panel: a ViewPager of emoji pages with a category indicator, fed by the
 * EmojiPanel service. onShow sizes the grid, attaches both adapters and calls reloadEmojis; if the
 * service has not loaded yet, a loading view shows and onLoaded runs reloadEmojis again later.
 * selectedIndex keeps the pager and indicator in step, and each handler compares against it so
 * that one tap or swipe is logged once. setCustomEmojis swaps in a single page until a category is
 * picked, and onHide detaches everything and logs how long the panel stayed open.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.handler.EmojiClickHandler;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.ui.adapter.EmojiRecyclerAdapter;
import com.bralerix.widget.viewpagerindicator.EmojiIndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends FunBaseView implements ViewPager.OnPageChangeListener, View.OnClickListener,
        EmojiPanel.OnLoadListener, EmojiPanel.OnChangeListener,
        EmojiRecyclerAdapter.OnEmojiFilter,
        EmojiRecyclerAdapter.TextViewProvider, RecyclerViewIndicator.OnItemSelectListener {
    public static String lastEmojiText;
    /**
     * The three tables are parallel and indexed by the group ids from EmojiPanel.getGroupIds. A
     * change at one position needs the same position changed in the others, and an id beyond their
     * length throws in reloadEmojis.
     */
    private static final int[] pressedCategoryIcons = {
            R.drawable.h_emoji_recent_raw_pressed,
            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,
            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,
            R.drawable.h_emoji_emoticon_raw_pressed,
            R.drawable.h_emoji_font_raw_pressed,
            0
    };
    private static final int[] categoryIcons = {
            R.drawable.h_emoji_recent_light_normal,
            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,
            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,
            R.drawable.h_emoji_emoticon_light_normal,
            R.drawable.h_emoji_font_light_normal,
            0
    };
    private static final int[] categoryLabels = {
            R.string.emoji_indicator_recent_tb,
            R.string.emoji_indicator_people_tb,
            R.string.emoji_indicator_nature_tb,
            R.string.emoji_indicator_cake_tb,
            R.string.emoji_indicator_basketball_tb,
            R.string.emoji_indicator_places_tb,
            R.string.emoji_indicator_objects_tb,
            R.string.emoji_indicator_symbols_tb,
            R.string.emoji_indicator_flag_tb,
            R.string.emoji_indicator_people_tb,
            R.string.emoji_indicator_nature_tb,
            R.string.emoji_indicator_cake_tb,
            R.string.emoji_indicator_basketball_tb,
            R.string.emoji_indicator_places_tb,
            R.string.emoji_indicator_objects_tb,
            R.string.emoji_indicator_symbols_tb,
            R.string.emoji_indicator_flag_tb,
            R.string.emoji_indicator_emotion_tb,
            R.string.emoji_indicator_font_tb,
            0
    };
    protected KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private EmojiClickHandler pressListener;
    private ViewPager viewPager;
    private RecyclerViewIndicator indicator;
    private View loadingView;
    private View searchContainer;
    private EmojiPagerAdapter pagerAdapter;
    private EmojiIndicatorAdapter indicatorAdapter;
    private boolean skinToneSelected = false;
    private boolean skinToneAvailable = false;
    private boolean useSystemEmojiFont = false;
    /**
     * Holds the column count from calculateColumns, not a width. It is passed to each
     * EmojiCategoryView and divides the panel width into columnWidth.
     */
    private int keyWidth;
    private int columnWidth;
    private Drawable defaultIcon;
    private List<List<EmojiKey>> categoryEmojis;
    /**
     * True while the pager shows the single page from setCustomEmojis. It stops position 0 from
     * being filled with recent emojis and suppresses slide and first-emoji logging.
     */
    private boolean usingCustomEmojis;
    private int tabLabelColor;
    /**
     * Shared by every page the adapter builds, so a new page can reuse item views from destroyed
     * ones.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * sessionStartTime, firstEmojiTime, slideCount and sessionActive track one showing of the
     * panel for analytics.
     */
    private long sessionStartTime;
    private long firstEmojiTime;
    private int slideCount;
    private boolean sessionActive;

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Context.getDrawable exists from API 21; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= 21) {
            defaultIcon = context.getDrawable(R.drawable.ic_emoji_default);
        } else {
            defaultIcon = context.getResources().getDrawable(R.drawable.ic_emoji_default);
        }
        // Wrapped so DrawableCompat can tint it in setTabLabelColor. Bounds are set here because
        // EmojiTextView draws it directly without sizing it.
        defaultIcon = DrawableCompat.wrap(defaultIcon);
        defaultIcon.setBounds(0, 0, defaultIcon.getIntrinsicWidth(), defaultIcon.getIntrinsicHeight());
        recycledViewPool.setMaxRecycledViews(0, 105);

    }

    /**
     * Returns 7 columns without a context and 5 in one-handed mode; otherwise it returns the
     * reciprocal of the key-width fraction, truncated. A fraction of 0.125 gives 8, and 0.15 gives
     * 6 (6.67 truncated). If the resource lookup throws, the fraction stays 1.0 and one column
     * results.
     */
    private int calculateColumns(Context context) {
        if (context == null) {
            return 7;
        }
        if (KeyboardSettings.isOneHandEnabled()) {
            return 5;
        }
        float keyWidth = 1.0f;
        try {
            int resource = R.fraction.emoji_keyboard_key_width;
            if (InputViewManager.getInstance().isGameKeyboard()) {
                resource = R.fraction.emoji_keyboard_key_width_float_mode;
            }
            keyWidth = context.getResources().getFraction(resource, 1, 1);
        } catch (Exception ignored) {
        }

        return (int) (1.0f / keyWidth);
    }

    private void reloadEmojis() {
        EmojiPanel serviceEmojiPanel = (EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI);
        // Not loaded yet: show the loading view and register for onLoaded, which re-enters this
        // method once the pages exist.
        if (!serviceEmojiPanel.isLoaded()) {
            loadingView.setVisibility(VISIBLE);
            viewPager.setVisibility(GONE);
            serviceEmojiPanel.setOnLoadListener(this);
            serviceEmojiPanel.reload();
        } else {
            loadingView.setVisibility(GONE);
            viewPager.setVisibility(VISIBLE);
            usingCustomEmojis = false;
            // A value of -1 is left by setCustomEmojis. Position 0 is filled with recent emojis by
            // instantiateItem, so 1 opens the first category after it.
            if (selectedIndex == -1) {
                selectedIndex = 1;
            }
            // categoryEmojis keeps its own copy of the pages, which onItemSelect puts back after
            // setCustomEmojis has replaced them.
            categoryEmojis.clear();
            categoryEmojis.addAll(serviceEmojiPanel.getPages());
            pagerAdapter.setPages(categoryEmojis);
            List<Integer> groupSizes = serviceEmojiPanel.getGroupSizes();
            List<EmojiIndicatorAdapter.EmojiCategory> categories = new ArrayList<>();
            List<Integer> groupIds = serviceEmojiPanel.getGroupIds();
            // index is the running start position of each group: group sizes 1, 3 and 2 give
            // starts 0, 1 and 4.
            int index = 0;
            for (int i = 0; i < groupSizes.size(); i++) {
                EmojiIndicatorAdapter.EmojiCategory category = new EmojiIndicatorAdapter.EmojiCategory();
                category.titleRes = categoryLabels[groupIds.get(i)];
                category.iconRes = categoryIcons[groupIds.get(i)];
                category.selectedIconRes = pressedCategoryIcons[groupIds.get(i)];
                category.itemCount = groupSizes.get(i);
                category.index = index;
                index += groupSizes.get(i);
                categories.add(category);
            }
            indicatorAdapter.setItems(categories);
            indicator.setCurrentItem(selectedIndex);
            viewPager.setCurrentItem(selectedIndex);
        }
        // Every reload, including the one from onLoaded, restarts the session clock and rearms the
        // first-emoji measurement in accept.
        sessionStartTime = SystemClock.elapsedRealtime();
        firstEmojiTime = 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingView = findViewById(R.id.emoji_loading);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        loadingView.setVisibility(VISIBLE);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new EmojiPagerAdapter();
        indicatorAdapter = new EmojiIndicatorAdapter();
        indicator.setListener(this);
        ColorUtils.applyColor((View) indicator.getParent());
        categoryEmojis = new ArrayList<>();
        searchContainer = findViewById(R.id.kb_search_emoji_icon_container);
        searchContainer.setVisibility(View.GONE);


        EmojiPanel serviceEmojiPanel = (EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI);
        // The service's change callback reaches onChanged, which resets selectedIndex to 1 for the
        // next reload.
        serviceEmojiPanel.setOnChangeListener(this);
        searchContainer.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Shows the given keys as the only page, and usingCustomEmojis keeps instantiateItem from
     * putting recent emojis at position 0. A selectedIndex of -1 marks no category; the next
     * reloadEmojis turns it back into 1.
     */
    public void setCustomEmojis(List<EmojiKey> emojis) {

        usingCustomEmojis = true;
        List<List<EmojiKey>> pages = new ArrayList<>();
        pages.add(emojis);
        pagerAdapter.setPages(pages);
        selectedIndex = -1;
        indicatorAdapter.setCurrentPosition(selectedIndex);

    }

    /**
     * Stores the tapped emoji's label in lastEmojiText and returns false for every key. Only the
     * first tap after a reload, and only on category pages, logs the time since sessionStartTime.
     * A nonzero firstEmojiTime blocks later taps until reloadEmojis resets it.
     */
    @Override
    public boolean accept(EmojiKey emojiKey) {
        lastEmojiText = EmojiPanel.getKeyLabel(emojiKey);
        if (firstEmojiTime == 0 && !usingCustomEmojis) {
            firstEmojiTime = SystemClock.elapsedRealtime();
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("SessionTime", String.valueOf(firstEmojiTime - sessionStartTime));
            extra.putString("n", lastEmojiText);
            RnnTrace.logEventDetailed(getContext(), "keyboard_emoji", "first_emoji_time", "item", extra);
            AnalyticsReporter.getInstance().reportEventWithFlags("keyboard_emoji_first_emoji_time", extra.getBundle(), 2);
        }

        // Counted on every tap, custom page or not.
        RnnTrace.recordText(AppContext.getContext(), "core_count_emoji_click");
        return false;
    }

    /**
     * Any indicator pick first brings back the category pages if custom emojis were showing. Only
     * a user pick of a different position moves the pager and logs. selectedIndex is set before
     * setCurrentItem, so the onPageSelected that follows sees an equal position and does not count
     * the tap as a slide. Returns true in every case.
     */
    @Override
    public boolean onItemSelect(IndicatorItem item, int position, boolean isUser) {
        if (usingCustomEmojis) {
            pagerAdapter.setPages(categoryEmojis);
            usingCustomEmojis = false;
        }
        if (isUser && selectedIndex != position) {
            selectedIndex = position;
            viewPager.setCurrentItem(position);
            EventTracker.Extra eventExtra = EventTracker.newExtra();
            eventExtra.putString("type", "click");
            eventExtra.putString("i", String.valueOf(position));
            RnnTrace.logEventDetailed(AppContext.getContext(), "keyboard_emoji", "category", "item", eventExtra);
            Context context = getContext();
            // Announces the picked category's title to accessibility services.
            AccessibilityAnnouncer.announce(context,
                    context.getString(R.string.emoji_indicator_ann_tb, context.getString(((EmojiIndicatorAdapter.EmojiCategory) item).titleRes)));
        }
        return true;
    }

    @Override
    public void onLoaded() {
        reloadEmojis();
    }

    /**
     * A page change not already recorded in selectedIndex came from a swipe, so it moves the
     * indicator, bumps slideCount and logs a slide. Changes while custom emojis show are only
     * recorded.
     */
    @Override
    public void onPageSelected(int position) {
        if (!usingCustomEmojis && selectedIndex != position) {
            slideCount++;
            indicator.setCurrentItem(position);
            EventTracker.Extra eventExtra = EventTracker.newExtra();
            eventExtra.putString("type", "slide");
            eventExtra.putString("i", String.valueOf(position));
            RnnTrace.logEventDetailed(AppContext.getContext(), "keyboard_emoji", "category", "item", eventExtra);
        }
        // Updated in every case so the next comparison starts from the page actually shown.
        selectedIndex = position;
    }

    @Override
    public void onChanged() {
        selectedIndex = 1;
    }

    /**
     * Recomputes the per-show values before the adapters are attached, because instantiateItem
     * reads keyWidth, columnWidth, useSystemEmojiFont and skinToneSelected when it builds each
     * page.
     */
    @Override
    public void onShow() {
        super.onShow();
        RnnTrace.logEventSimple(getContext(), "keyboard_emoji", "show", "item");
        AnalyticsReporter.getInstance().reportEventWithFlags("keyboard_emoji_show", (Bundle) null, 2);

        skinToneSelected = false;
        skinToneAvailable = ScreenUtils.isSkinToneSupported();
        // With the override on, a supported device takes its stored selection and availability is
        // forced off. Without it, the selection stays false and availability is what the device
        // reports.
        if (ScreenUtils.isSkinToneOverride()) {
            if (skinToneAvailable) {
                skinToneSelected = ScreenUtils.getSkinToneSelection();
            }
            skinToneAvailable = false;
        }
        KeyboardSettings settings = ((KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING));
        // Only an exact match on this style name turns on large mode for new pages.
        useSystemEmojiFont = settings.getEmojiStyle()
                .equals("System");

        keyWidth = calculateColumns(getContext());
        int width = viewWidth;
        // Side paddings are subtracted only when all four hold: this is not the game keyboard,
        // side padding is enabled, a bottom bar is present and bottom-bar padding is enabled. Any
        // other combination keeps the full viewWidth.
        if (!InputViewManager.getInstance().isGameKeyboard()) {
            if (FeatureFlags.sidePaddingEnabled) {
                int leftPadding = KeyboardPaddingUtils.getSidePadding(AppContext.getContext(), true);
                int rightPadding = KeyboardPaddingUtils.getSidePadding(AppContext.getContext(), false);
                if (KeyboardUtils.hasBottomBar(context)) {
                    if (FeatureFlags.bottomBarPaddingEnabled) {
                        width = width - (leftPadding + rightPadding);
                    }
                }
            }
        }
        // Integer division: a width of 1080 with 8 columns gives 135, and any remainder is
        // dropped.
        columnWidth = width / keyWidth;
        viewPager.setAdapter(pagerAdapter);
        indicator.setAdapter(indicatorAdapter);
        // Runs after the adapters are attached so the loaded pages and indicator items land in
        // them.
        reloadEmojis();
        slideCount = 0;
        sessionActive = true;
    }

    @Override
    public void onHide() {
        super.onHide();
        ((EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI)).setOnLoadListener(null);
        if (pagerAdapter != null) {
            pagerAdapter.clearPages();
        }
        if (viewPager != null) {
            // Removing the adapter makes the pager destroy its pages through destroyItem, which
            // empties each page's adapter.
            viewPager.setAdapter(null);
        }
        if (indicatorAdapter != null) {
            indicatorAdapter.clearItems();
        }
        if (indicator != null) {
            indicator.reset();
            indicator.setAdapter(null);
        }

        // sessionActive limits the stay-time event to once per onShow; the time runs from the last
        // reloadEmojis.
        if (sessionActive) {
            long timeSpan = SystemClock.elapsedRealtime();
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("SessionTime", String.valueOf(timeSpan - sessionStartTime));
            extra.putString("slide_count", String.valueOf(slideCount));
            RnnTrace.logEventDetailed(context, "keyboard_emoji", "emoji_stay_time", "item", extra);
            sessionActive = false;
        }
    }

    @Override
    public EmojiTextView getTextView() {
        // Every text view shares defaultIcon as its placeholder, so a tint from setTabLabelColor
        // reaches all of them.
        return new EmojiTextView(context).setDrawable(defaultIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_button:
                LocaleManager.getInstance().switchToVoiceInput(LatinIME.getInstance());
                break;
            case R.id.kb_search_emoji_icon_container:
                BoardManager.showBoard(PanelType.BOARD_EMOJI);
                RnnTrace.logSession(getContext(), "keyboard_emoji", "search", "item", "i", "search_bar");
                break;
            default:
                break;
        }
    }

    /**
     * The click handler is built on the first call only and keeps the listener passed then; later
     * calls replace only the keyboardActionListener field.
     */
    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
        if (pressListener == null) {
            pressListener = new KeyPressListener(getContext(), this, keyboardActionListener);
        }
    }

    @Override
    public void setTabLabelColor(int color) {
        indicatorAdapter.setTintColor(color);
        tabLabelColor = color;
        // -1 leaves the placeholder untinted, while the indicator adapter receives the color
        // regardless.
        if (color != -1) {
            defaultIcon = DrawableCompat.wrap(defaultIcon);
            DrawableCompat.setTint(defaultIcon, color);
        }
    }

    private class KeyPressListener extends EmojiClickHandler {
        public KeyPressListener(Context context, View parentView, KeyboardActionListener listener) {
            super(context, parentView, listener);
        }

        @Override
        public void onEmojiClick(View parentView, EmojiKey key) {
            super.onEmojiClick(parentView, key);
            // only need to refresh the recent category
            if (selectedIndex != 0 && !usingCustomEmojis) {
                // Finds the recent page by the position tag set in instantiateItem. If position 0
                // is not instantiated, the lookup yields null and nothing is refreshed.
                RecyclerView emojiRecyclerView = (RecyclerView) viewPager.findViewWithTag(0);
                if (emojiRecyclerView instanceof EmojiCategoryView) {
                    EmojiPanel serviceEmojiPanel = (EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI);
                    ((EmojiCategoryView) emojiRecyclerView).setData(serviceEmojiPanel.getRecentEmojis());
                }
            }
        }
    }

    /**
     * Builds one EmojiCategoryView per page of keys. Returning POSITION_NONE for every object
     * makes notifyDataSetChanged in setPages destroy and rebuild all pages, so a swapped page list
     * takes effect at once.
     */
    private class EmojiPagerAdapter extends PagerAdapter {
        private List<List<EmojiKey>> pages = new ArrayList<>();

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmojiCategoryView emojiCategoryView = new EmojiCategoryView(EmojiView.this.getContext(),
                    keyWidth,
                    pressListener,
                    EmojiView.this,
                    EmojiView.this);
            // KeyPressListener looks up this position tag to find the recent page.
            emojiCategoryView.setTag(position);
            emojiCategoryView.setWidth(columnWidth);
            emojiCategoryView.setRecycledViewPool(recycledViewPool);
            ((EmojiRecyclerAdapter) emojiCategoryView.getAdapter()).setLargeMode(useSystemEmojiFont);
            ((EmojiRecyclerAdapter) emojiCategoryView.getAdapter()).setSelectionEnabled(skinToneSelected);
            ((EmojiRecyclerAdapter) emojiCategoryView.getAdapter()).setSelectedIndex(tabLabelColor);

            // Position 0 shows the service's recent emojis instead of pages.get(0), except while
            // custom emojis are showing.
            if (position == 0 && !usingCustomEmojis) {
                EmojiPanel serviceEmojiPanel = (EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI);
                emojiCategoryView.setData(serviceEmojiPanel.getRecentEmojis());
            } else {
                emojiCategoryView.setData(pages.get(position));
            }
            ((EmojiRecyclerAdapter) emojiCategoryView.getAdapter()).setSelectedListener(new EmojiRecyclerAdapter.OnEmojiSelectedListener() {
            });
            container.addView(emojiCategoryView);
            return emojiCategoryView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof EmojiCategoryView) {
                ((EmojiRecyclerAdapter) ((EmojiCategoryView) object).getAdapter()).clearEmojis();
                ((EmojiCategoryView) object).setAdapter(null);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setPages(List<List<EmojiKey>> pages) {
            // The page list is copied under the adapter's lock, which clearPages also takes;
            // notifyDataSetChanged runs outside it.
            synchronized (this) {
                this.pages.clear();
                this.pages.addAll(pages);
            }
            notifyDataSetChanged();
        }

        /**
         * Does not notify the pager; onHide follows it by removing the adapter.
         */
        public void clearPages() {
            synchronized (this) {
                this.pages.clear();
            }
        }
    }
}
