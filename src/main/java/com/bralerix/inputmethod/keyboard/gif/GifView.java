/*
 * Keyboard GIF panel built on OnlineView: loadTags fetches the GIF tag list over the network, puts
 * a local "recent" tag at index 0, and gives that one list to both the tag indicator and
 * TagPagerAdapter. TagPagerAdapter makes each page a GifSearchView for one tag key, with GifView
 * as its click listener. A GIF click becomes a LocalGif that GifCommitHelper commits along with
 * analytics extras. The class shares state through currentTagKey (set on tag selection, used for
 * analytics and for restoring the tab after a reload), spanCount (set in onPageShown, read
 * whenever a page is built) and the inherited selectedPosition.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifSearchView;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.request.RequestManager;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.GifIndicatorAdapter;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.application.AppContext;
import com.common.config.FeatureFlags;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

/**
 * 加载gif界面
 */

public class GifView extends OnlineView<GifTag> implements ErrorView.OnRetryListener, GifSearchView.GifClickListener {

    /**
     * Source label sent as "from" in commit analytics and passed to every GifSearchView page.
     */
    private String entrySource = "gif_cg";

    /**
     * Kept so cancelLoading can cancel the tag request while it is still in flight.
     */
    private Call<ResultData<GifTag.GifTagList>> tagListCall;

    /**
     * Grid columns per page: 2 in floating mode 1 or picture-in-picture, otherwise 3. It also
     * divides the page width to get the cell side.
     */
    private int spanCount;
    /**
     * Key of the last selected tag. It tags commit events and picks the tab to restore after the
     * tags reload.
     */
    private String currentTagKey;
    private boolean inSearchMode;
    /**
     * Set when the page is shown so that the next tag selection, which comes from the pager rather
     * than the user, does not log a switch_tag session event.
     */
    private boolean ignoreTagSwitch = false;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by every failed path of loadTags, including the GDPR block. The destroyed check stops
     * a late network callback from touching a view that has been torn down.
     */
    private void showLoadFailure() {
        if (destroyed) {
            return;
        }

        showError();
    }

    @Override
    public void onLocalGifClick(LocalGif localGif, int position, GifSearchView.GifItemHolder commitParam) {
        // A local GIF is committed as it is. The current tag key goes in both the "input" and
        // "tag" fields.
        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("from", entrySource);
        extra.putString("input", currentTagKey);
        extra.putString("i", String.valueOf(position));
        extra.putString("tag", currentTagKey);
        GifCommitHelper.commit(getContext(), localGif, commitParam, extra);
    }

    @Override
    public void onGifClick(Gif gif, int position, String tag, GifSearchView.GifItemHolder commitParam) {
        // A GIF is committed only when the GIF and MP4 renditions both exist, because the LocalGif
        // needs URLs and sizes from each. Otherwise the click is ignored.
        if (gif == null || gif.gif == null || gif.mp4 == null) {
            return;
        }

        LocalGif localGif = new LocalGif();
        localGif.gifUrl = gif.gif.url;
        localGif.mp4Url = gif.mp4.url;
        // The source URL points at the MP4 rendition, not the GIF one.
        localGif.gifSourceUrl = localGif.mp4Url;
        localGif.preViewUrl = gif.preview;
        localGif.gifSize = gif.gif.fileSize;
        localGif.mp4Size = gif.mp4.fileSize;

        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("from", entrySource);
        extra.putString("input", currentTagKey);
        extra.putString("i", String.valueOf(position));
        extra.putString("tag", currentTagKey);
        GifCommitHelper.commit(getContext(), localGif, commitParam, extra);
    }

    @Override
    public boolean onTagSelected(IndicatorItem indicatorItem, int position, boolean slide) {
        // Only GifTag items are handled and return true. Any other indicator item returns false
        // and leaves the pager unchanged.
        if (indicatorItem instanceof GifTag) {
            GifTag tag = (GifTag) indicatorItem;
            if (slide) {
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("i", String.valueOf(position));
                extra.putString("tag", tag.name);
                RnnTrace.logEventDetailed(getContext(), "keyboard_gif", "category", "item", extra);
            }

            // Consumes the flag set in onPageShown, so only the first selection after showing
            // skips the session log.
            if (ignoreTagSwitch) {
                ignoreTagSwitch = false;
            } else {
                RnnTrace.logSession(getContext(), getKAELayout(), "switch_tag", "item", "type", slide ? "click" : "slide");
            }

            viewPager.setCurrentItem(position);
            // Saved after the pager moves, so a later reload in loadTags can find this tag again
            // by key.
            currentTagKey = tag.key;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected IndicatorAdapter createIndicator() {
        return new GifIndicatorAdapter();
    }

    @Override
    protected OnlineView.OnlinePagerAdapter createPagerAdapter() {
        return new TagPagerAdapter();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        ignoreTagSwitch = true;
        // The column count is chosen here, so pages built after this call use the new value.
        if (FloatKeyboardMode.getInstance().getMode() == 1 || InputViewManager.getInstance().isPipEnabled()) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        RnnTrace.logEventSimple(getContext(), "keyboard_gif", "show", "item");
        AnalyticsReporter.getInstance().reportEventWithFlags("keyboard_gif_show", (Bundle) null, 2);
        getIndicator().setVisibility(VISIBLE);
        // Resets the indicator's position to -1 each time the panel is shown.
        getIndicatorAdapter().setCurrentPosition(-1);
        shortcutContainer.setVisibility(GONE);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        ignoreTagSwitch = false;
    }

    @Override
    protected void bindViews() {
        // The shortcut container is hidden in onPageShown. Its click sends the user from the GIF
        // board back to the emoji page of the fun container panel.
        shortcutContainer = findViewById(R.id.emoji_search_shortcut_container);
        shortcutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunContainerPanel panel = (FunContainerPanel) BoardManager.getBoard(PanelType.BOARD_EMOJI);
                if (panel == null) return;

                // Emoji search results are shown on the emoji page, so both modes go back there.
                if (inSearchMode) {
                    panel.getContainer().showEmojiPage();
                } else {
                    panel.getContainer().showEmojiPage();
                }

                RnnTrace.logEventSimple(getContext(), "keyboard_gif", "gif_search_back", "item");
            }
        });
        ColorUtils.applyColor(findViewById(R.id.indicator));
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    protected void loadTags() {
        // With network access not allowed, the error view is shown and no request is made.
        if (!GdprManager.getInstance().checkNetworkAllowed(getContext())) {
            showLoadFailure();
            return;
        }

        showLoading();
        // Stored before enqueue so cancelLoading can cancel it.
        tagListCall = RequestManager.getInstance().getApi().fetchGifTags(RequestManager.getGifTagSource(), "");
        tagListCall.enqueue(new RequestManager.RequestCallback<ResultData<GifTag.GifTagList>>() {
            @Override
            public void onUnauthorized(Response<ResultData<GifTag.GifTagList>> response) {
                showLoadFailure();
            }

            @Override
            public void onSuccess(Response<ResultData<GifTag.GifTagList>> response, ResultData<GifTag.GifTagList> result) {
                if (destroyed) {
                    return;
                }

                // A missing body or tag list shows the empty state instead of an error.
                if (result == null || result.data == null || result.data.tagList == null) {
                    if (!destroyed) {
                        showEmpty();
                    }
                    return;
                }
                ColorUtils.applyColor(findViewById(R.id.indicator));
                showContent();

                GifTag tag = new GifTag();
                tag.name = getResources().getString(R.string.gif_recent);
                tag.key = "recent";
                // 添加最近
                result.data.tagList.add(0, tag);

                ((GifIndicatorAdapter) getIndicatorAdapter()).setItems(result.data.tagList);
                getViewPagerAdapter().setItems(result.data.tagList);

                lastLoadTime = SystemClock.elapsedRealtime();
                // Restoring the tab runs only when selectedPosition is not -1. Example: tags
                // [recent, a, b, c] with currentTagKey "b" gives 2. Entries with null or empty
                // keys still advance the count.
                if (selectedPosition != -1) {
                    // Only the recent tag exists, because the server list was empty, so that tag
                    // is selected.
                    if (result.data.tagList.size() == 1) {
                        selectedPosition = 0;
                    } else if (!TextUtils.isEmpty(currentTagKey)) {
                        selectedPosition = 0;
                        for (GifTag t : result.data.tagList) {
                            if (t != null && !TextUtils.isEmpty(t.key)) {
                                if (t.key.equals(currentTagKey)) {
                                    break;
                                }
                            }
                            selectedPosition++;
                        }
                        // The loop ran past the end without a match. Example: 4 tags give 4, so
                        // selection falls back to 1, the first server tag.
                        if (selectedPosition >= result.data.tagList.size()) {
                            selectedPosition = 1;
                        }
                    } else {
                        // With no remembered tag, the first server tag is chosen rather than
                        // recent.
                        selectedPosition = 1;
                    }
                    getIndicator().setCurrentItem(selectedPosition);
                }
            }

            @Override
            public void onError(Response<ResultData<GifTag.GifTagList>> response, RequestManager.Error error, String message) {
                showLoadFailure();
            }

            @Override
            public void onErrorMessage(Response<ResultData<GifTag.GifTagList>> response, String message) {
                showLoadFailure();
            }

            @Override
            public void onIoError(IOException throwable) {
                showLoadFailure();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showLoadFailure();
            }
        });
    }

    @Override
    protected void cancelLoading() {
        // Skips a call that is already cancelled. A null call means loadTags has not yet made a
        // request.
        if (tagListCall != null && !tagListCall.isCanceled()) {
            tagListCall.cancel();
        }
    }

    public class TagPagerAdapter extends OnlineView<GifTag>.OnlinePagerAdapter<GifTag> {

        @Override
        public Object createItemView(ViewGroup container, int position) {
            // Each page is a fresh GifSearchView keyed by its tag. It reports clicks back to
            // GifView and takes the column count current at build time.
            GifTag tag = items.get(position);
            GifSearchView tagView = new GifSearchView(GifView.this.viewContext, tag.key, 1, GifView.this.entrySource);
            tagView.setListener(GifView.this);
            tagView.setSpanCount(GifView.this.spanCount);
            int width = pageWidth;

            // Width is reduced only when picture-in-picture is off, side padding is enabled and
            // the device is in landscape. Otherwise the full page width is used.
            if (!InputViewManager.getInstance().isPipEnabled() && FeatureFlags.sidePaddingEnabled) {
                int minPaddingSide = KeyboardPaddingUtils.getSidePadding(AppContext.get(), true);
                int maxPaddingSide = KeyboardPaddingUtils.getSidePadding(AppContext.get(), false);
                if (KeyboardUtils.isLandscape(GifView.this.viewContext)) {
                    if (FeatureFlags.symmetricPadding) {
                        // Symmetric mode takes twice the larger padding off the width. Example:
                        // pageWidth 1080, paddings 40 and 60 give 1080 - 120 = 960.
                        int paddingSide = minPaddingSide >= maxPaddingSide ? minPaddingSide * 2 : maxPaddingSide * 2;
                        width = pageWidth - paddingSide;
                    } else if (FeatureFlags.asymmetricPadding) {
                        // Asymmetric mode takes the sum of both paddings off. Example: 1080 - (40
                        // + 60) = 980.
                        width = pageWidth - (minPaddingSide + maxPaddingSide);
                    }
                }
            }

            // Integer division sets the cell side. Example: 960 / 3 = 320 and 980 / 3 = 326.
            tagView.setSide(width / GifView.this.spanCount);
            tagView.setTag(position);
            tagView.setColor(color);

            // Only the page at selectedPosition starts loading when it is built.
            if (position == GifView.this.selectedPosition) {
                tagView.startLoad();
            }
            container.addView(tagView);
            return tagView;
        }
    }
}
