/*
 * Shows sticker groups fetched from the backend as tabs, with a local recent tab first, and a grid
 * page of stickers for each tab. loadTags fetches the group list, gives the same list to the
 * indicator and the pager adapter, and selects the first backend group, while cancelLoading stops
 * that request. Each page is a GifSearchView that reports taps back here, where the sticker is
 * sent through GifCommitHelper with its tag and position for tracking.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.gif.GifCommitHelper;
import com.bralerix.inputmethod.keyboard.views.GifSearchView;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestManager;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.StickerIndicatorAdapter;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The sticker page: a tab per sticker group from the app's backend, after the recently sent ones,
 * each showing its stickers in a grid. A tap sends the sticker like a GIF.
 */
public class StickerView extends OnlineView<StickerView.StickerItem> implements GifSearchView.GifClickListener {
    /**
     * Source tag passed to each page and sent with every sticker's send event.
     */
    private static final String SOURCE = "sticker_cg";
    /**
     * Four stickers per row; the side given to each page is a quarter of the page width, e.g. 1080
     * px gives 270 px.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Kept so cancelLoading can stop the group list request.
     */
    private Call<ResultData<StickerGroupList>> groupListCall;

    /**
     * A sticker group, shown as its title or its icon. key is the query of its stickers.
     */
    public static class StickerItem extends IndicatorItem {
        public String key;
        public String name;
        public String label;
        public String icon;
        public String packageName;
        public boolean showTitle;
        public int type;
        public int subType;

        /**
         * Groups are equal by key alone, so two groups with the same query compare equal whatever
         * their names or icons; hashCode matches this.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof StickerItem && TextUtils.equals(key, ((StickerItem) o).key);
        }

        @Override
        public int hashCode() {
            return key == null ? 0 : key.hashCode();
        }
    }

    /**
     * Payload of the group list answer.
     */
    public static class StickerGroupList {
        public List<StickerItem> groups;
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected IndicatorAdapter createIndicator() {
        return new StickerIndicatorAdapter();
    }

    @Override
    protected OnlinePagerAdapter createPagerAdapter() {
        return new GroupPagerAdapter();
    }

    @Override
    protected void bindViews() {
        ColorUtils.applyColor(findViewById(R.id.indicator));
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    @Override
    protected void loadTags() {
        // When network use is not allowed, the error view shows and no request is made.
        if (!GdprManager.getInstance().checkNetworkAllowed(getContext())) {
            showError();
            return;
        }
        showLoading();
        groupListCall = RequestManager.getInstance().getApi().fetchStickerGroups(RequestManager.getCommonParams());
        groupListCall.enqueue(new RequestManager.RequestCallback<ResultData<StickerGroupList>>() {
            @Override
            public void onSuccess(Response<ResultData<StickerGroupList>> response, ResultData<StickerGroupList> result) {
                // The view may have been destroyed while the request ran; then nothing is touched.
                if (destroyed) {
                    return;
                }
                // A missing or empty group list shows the empty view rather than a recent tab
                // alone.
                if (result == null || result.data == null || result.data.groups == null || result.data.groups.isEmpty()) {
                    showEmpty();
                    return;
                }
                showContent();
                // The recent tab has the key "recent", the same tag sent for recent stickers, and
                // the localized recent title as both name and label.
                StickerItem recent = new StickerItem();
                recent.key = "recent";
                recent.name = getResources().getString(R.string.gif_recent);
                recent.label = recent.name;
                // Inserted into the answer's own list at index 0, so the indicator and pager share
                // one list and their positions match; e.g. backend group 0 ends up at position 1.
                result.data.groups.add(0, recent);
                ((StickerIndicatorAdapter) getIndicatorAdapter()).setItems(result.data.groups);
                getViewPagerAdapter().setItems(result.data.groups);
                lastLoadTime = SystemClock.elapsedRealtime();
                // The first group after the recent one, unless only the recent one is there.
                selectedPosition = result.data.groups.size() > 1 ? 1 : 0;
                getIndicator().setCurrentItem(selectedPosition);
            }

            @Override
            public void onErrorMessage(Response<ResultData<StickerGroupList>> response, String message) {
                if (!destroyed) {
                    showError();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!destroyed) {
                    showError();
                }
            }
        });
    }

    @Override
    protected void cancelLoading() {
        // Only a request that exists and is not already cancelled gets cancelled; before the first
        // load the field is null.
        if (groupListCall != null && !groupListCall.isCanceled()) {
            groupListCall.cancel();
        }
    }

    @Override
    public boolean onTagSelected(IndicatorItem item, int position, boolean byUser) {
        // Returns false for any item that is not a sticker group, leaving the pager where it is.
        if (!(item instanceof StickerItem)) {
            return false;
        }
        // Only user taps are logged, with the position and the group key; a selection made in code
        // just moves the pager.
        if (byUser) {
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("i", String.valueOf(position));
            extra.putString("tag", ((StickerItem) item).key);
            RnnTrace.logEventDetailed(getContext(), "keyboard_sticker", "category", "item", extra);
        }
        viewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onGifClick(Gif gif, int position, String tag, GifSearchView.GifItemHolder holder) {
        // A GIF without its file data is ignored.
        if (gif == null || gif.gif == null) {
            return;
        }
        LocalGif sticker = new LocalGif();
        sticker.gifUrl = gif.gif.url;
        sticker.gifSourceUrl = gif.gif.url;
        sticker.gifSize = gif.gif.fileSize;
        sticker.preViewUrl = gif.preview;
        GifCommitHelper.commit(getContext(), sticker, holder, newSendExtra(tag, position));
    }

    @Override
    public void onLocalGifClick(LocalGif sticker, int position, GifSearchView.GifItemHolder holder) {
        // Recent stickers are reported under the tag "recent", matching the recent tab's key.
        GifCommitHelper.commit(getContext(), sticker, holder, newSendExtra("recent", position));
    }

    private EventTracker.Extra newSendExtra(String tag, int position) {
        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("from", SOURCE);
        extra.putString("tag", tag);
        extra.putString("i", String.valueOf(position));
        return extra;
    }

    private class GroupPagerAdapter extends OnlinePagerAdapter<StickerItem> {
        @Override
        public Object createItemView(ViewGroup container, int position) {
            // Each page queries by its group's key and carries its position as its view tag.
            GifSearchView page = new GifSearchView(viewContext, items.get(position).key, 0, SOURCE);
            page.setListener(StickerView.this);
            page.setSpanCount(SPAN_COUNT);
            page.setSide(pageWidth / SPAN_COUNT);
            page.setColor(color);
            page.setTag(position);
            // Only the page that is selected when it is created starts loading here.
            if (position == selectedPosition) {
                page.startLoad();
            }
            container.addView(page);
            return page;
        }
    }
}
