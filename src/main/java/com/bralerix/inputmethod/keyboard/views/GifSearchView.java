/*
 * Shows GIFs for a query in a vertical grid of two columns by default. The query "recent" lists
 * GIFs from LocalGifStore, and any other query goes to the network API. loadData chooses the path,
 * and SearchCallback passes the reply to showResults or to the empty or error view. GifAdapter
 * holds the items plus one trailing attribution cell. Through GifLoadListener it records each
 * remote GIF's load state and the time of the first successful load, which release reads before
 * clearing the adapter. onScrolled turns the adapter's autoLoad flag off while the list moves, so
 * images are fetched only when it stops.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.inputmethod.latin.LocaleManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.RecyclerKeyboardView;
import com.bralerix.inputmethod.keyboard.gif.GifViewCallback;
import com.bralerix.inputmethod.keyboard.gif.LocalGifStore;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifSearchView extends RecyclerKeyboardView {
    /**
     * Reported as the "from" value when results are shown; the constructor always overwrites this
     * default.
     */
    private String source = "gif_cg";
    /**
     * Passed to the search API and reported as "shuffle" in the search metrics.
     */
    private int shuffleMode = 0;

    /**
     * The search request in flight, cancelled before each new request and on release.
     */
    private Call<ResultData<Gif.GifList>> gifCall;

    private int sidePadding = 0;
    /**
     * Empty shows the error view, and "recent" selects the local list. Any other value is
     * searched. SearchCallback compares its keyword against this value before showing the error
     * view.
     */
    private String query;

    public GifSearchView(Context context, String query, int shuffleMode, String source) {
        super(context);
        this.source = source;
        this.shuffleMode = shuffleMode;
        this.query = query;
    }

    /**
     * The raw list may hold Gif or LocalGif objects; the adapter tells them apart at bind time.
     * The adapter is attached only on the first results, because release detaches it.
     */
    private void showResults(List items) {
        getRecyclerView().setVisibility(View.VISIBLE);
        if (getRecyclerView().getAdapter() == null) {
            getRecyclerView().setAdapter(getAdapter());
        }
        // Registered again on every show, since the view may have been released and reused.
        setOnScrollListener(this);
        hideLoadingView();
        hideErrorView();
        GifAdapter adapter = (GifAdapter) getAdapter();
        adapter.setItems(items);
        adapter.setTag(query);
        if (shown) {
            onShown();
        }
        // Logged on both the recent path and the network path.
        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("from", source);
        extra.putString("input", query);
        RnnTrace.logEventDetailed(getContext(), "keyboard_gif", "result_show", "item", extra);
    }

    @Override
    public void onShown() {
    }

    /**
     * State 0 is RecyclerView's idle state. notifyDataSetChanged rebinds the visible holders with
     * autoLoad on, so cells skipped during the scroll start loading.
     */
    @Override
    public void onScrolled(RecyclerView view, int scrollState) {
        if (getAdapter() != null) {
            // Images are only loaded while the list is not scrolling.
            if (scrollState == 0) {
                ((GifAdapter) getAdapter()).autoLoad = true;
                getAdapter().notifyDataSetChanged();
            } else {
                ((GifAdapter) getAdapter()).autoLoad = false;
            }
        }
    }

    @Override
    public void loadData() {
        // Without a query no request is made.
        if (TextUtils.isEmpty(query)) {
            showErrorView();
            return;
        }
        showLoadingView();
        // The list stays hidden until showResults makes it visible again.
        getRecyclerView().setVisibility(View.GONE);
        // Local path: there is no network call, and no session metrics are set up, so release
        // reports nothing for it.
        if (query.equals("recent")) {
            List<LocalGif> recentGifs = LocalGifStore.getRecentGifs();
            // Both a null store result and an empty one show the empty view.
            if (recentGifs == null || recentGifs.size() == 0) {
                showEmptyView();
            } else {
                showResults(recentGifs);
            }
        } else {
            // A session starts only for network searches. release derives SessionTime_first_loaded
            // from sessionStartTime and the adapter's first load time.
            sessionExtra = new EventTracker.Extra();
            sessionExtra.putString("tag", query);
            sessionStartTime = SystemClock.elapsedRealtime();
            requestGifs(query);
        }
    }

    /**
     * Metrics must be read before clearItems, which zeroes loadStartTime and empties loadStates.
     */
    @Override
    public void release() {
        if (sessionExtra != null) {
            // Example: a session starts at 10000 ms and the first GIF finishes at 10850 ms, so 850
            // is recorded.
            long firstItemTime = ((GifAdapter) getAdapter()).getLoadStartTime();
            // loadStartTime stays 0 when no GIF has loaded, and the guard then skips the metric.
            if (firstItemTime > 0 && sessionStartTime > 0) {
                sessionExtra.putString("SessionTime_first_loaded", String.valueOf(firstItemTime - sessionStartTime));
            }
            Map<Integer, Integer> loadStates = ((GifAdapter) getAdapter()).getLoadStates();
            if (loadStates != null && loadStates.size() > 0) {
                // The total also counts GIFs still in STATE_LOADING, so it can exceed success plus
                // failed. For example, 10 entries with 7 successes and 2 failures report 10, 7 and
                // 2. Entries are keyed by GIF id, so a repeated id counts once.
                int totalCount = loadStates.size();
                int successCount = 0;
                int failedCount = 0;
                for (int value : loadStates.values()) {
                    if (value == GifAdapter.STATE_SUCCESS) {
                        successCount++;
                    } else if (value == GifAdapter.STATE_FAILED) {
                        failedCount++;
                    }
                }
                sessionExtra.putString("load_count", String.valueOf(totalCount))
                        .putString("load_success_count", String.valueOf(successCount))
                        .putString("load_failed_count", String.valueOf(failedCount));
            }
        }
        super.release();

        if (gifCall != null && !gifCall.isCanceled()) {
            gifCall.cancel();
        }
        gifCall = null;
        ((GifAdapter) getAdapter()).clearItems();
        // Detached here, so showResults reattaches the adapter on the next load.
        getRecyclerView().setAdapter(null);
        resetSession();
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        // Every (GifAdapter) cast in this class relies on this adapter type.
        return new GifAdapter(context);
    }

    @Override
    protected void onRetry() {
        // Retries keep the existing sessionStartTime, so the first-load time is still measured
        // from the original loadData.
        if (!TextUtils.isEmpty(query)) {
            requestGifs(query);
        }
    }

    protected void requestGifs(String keyword) {
        // Only one search runs at a time; a newer keyword replaces the older call.
        if (gifCall != null && !gifCall.isCanceled()) {
            gifCall.cancel();
        }
        // When network use is not allowed, nothing is requested and the error view replaces the
        // loading view set by loadData.
        if (GdprManager.getInstance().checkNetworkAllowed(getContext())) {
            // The current subtype's language is lowercased and sent with the query.
            String language = LocaleManager.getInstance().getCurrentSubtype().getLanguage();
            gifCall = RequestManager.getInstance().getApi().queryGifByQueryWithShuffle(keyword, language.toLowerCase(),
                    shuffleMode, "base", RequestManager.getCommonParams());
            // The callback captures the keyword so its failure paths can check whether it still
            // matches the current query.
            gifCall.enqueue(new SearchCallback(keyword));
        } else {
            showErrorView();
        }
    }

    /**
     * The adapter hands this listener to each holder as it binds, so it takes effect on the next
     * bind.
     */
    public void setListener(GifClickListener listener) {
        ((GifAdapter) getAdapter()).setItemListener(listener);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Two columns by default; setSpanCount can change the count later.
        return new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
    }

    /**
     * The cell width and the attribution cell follow this value, and their height is width*11/18.
     * The padding uses sidePadding, which this class leaves at 0.
     */
    public void setSide(int side) {
        getRecyclerView().setPadding(sidePadding, 0, sidePadding, 0);
        ((GifAdapter) getAdapter()).setSide2(side);
    }

    /**
     * Applied only when the list uses a GridLayoutManager; other managers are left unchanged.
     */
    public void setSpanCount(int spanCount) {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
    }

    /**
     * searchTag is the query the adapter was tagged with when the results were shown.
     */
    public interface GifClickListener {
        void onGifClick(Gif gif, int pos, String searchTag, GifItemHolder itemHolder);
        void onLocalGifClick(LocalGif gif, int pos, GifItemHolder itemHolder);
    }

    /**
     * One holder serves both remote Gif and LocalGif items. onClick dispatches on whether the gif
     * field is set.
     */
    public static class GifItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GifViewCallback {

        public AppCompatTextView sourceText;
        public View sourceBackground;
        public AppCompatImageView imageView;
        public ProgressBar progressBar;

        /**
         * The search tag set by the adapter at bind time and passed to onGifClick.
         */
        private String source;

        private GifClickListener listener;
        private Gif gif;
        private LocalGif localGif;

        public GifItemHolder(View itemView) {
            super(itemView);
            sourceText = (AppCompatTextView) itemView.findViewById(R.id.source);
            sourceBackground = itemView.findViewById(R.id.source_bg);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pw_spinner);
        }

        public static GifItemHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.keyboard_gif_item, parent, false);
            return new GifItemHolder(view);
        }

        /**
         * Clears Glide's pending request and image when the adapter recycles this holder.
         */
        public void recycleImage() {
            if (imageView != null) {
                Glide.clear(imageView);
            }
        }

        /**
         * URL preference is gifUrl, then mp4Url, then preViewUrl. A file size is known only for
         * the first two. Local GIFs report no load state, so they are not counted in release's
         * metrics. With loadImage false, only the click wiring is done.
         */
        public void bindLocalGif(final LocalGif gif, boolean loadImage) {
            if (loadImage) {
                String url = null;
                int size = 0;
                if (gif.gifUrl != null) {
                    url = gif.gifUrl;
                    size = gif.gifSize;
                }
                if (TextUtils.isEmpty(url) && gif.mp4Url != null) {
                    url = gif.mp4Url;
                    size = gif.mp4Size;
                }
                if (TextUtils.isEmpty(url)) {
                    url = gif.preViewUrl;
                }
                final int finalSize = size;
                Glide.with(imageView.getContext()).load(url)
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                    Target<GlideDrawable> target,
                                    boolean fromCache, boolean firstResource) {
                                // The size is logged only when it is known and positive, so a
                                // preview URL leaves it at 0.
                                if (finalSize > 0) {
                                    RnnTrace.logSession(imageView.getContext(), "keyboard_gif", "gif_load", "item", "size", String.valueOf(finalSize));
                                }
                                // Returning false lets Glide still set the drawable, or the error
                                // drawable, on the target.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                    Target<GlideDrawable> target,
                                    boolean firstResource) {
                                return false;
                            }
                        }).into(imageView);
            }
            this.localGif = gif;
            this.itemView.setOnClickListener(this);
            sourceText.setOnClickListener(this);
        }

        /**
         * The spinner is shown at once. When loadImage is false, no request clears it, so it stays
         * until a later bind loads the image. URL preference is tinyGif, then the full gif, then
         * the preview.
         */
        public void bindGif(final Gif gif, boolean loadImage, final GifLoadListener listener) {
            progressBar.setVisibility(View.VISIBLE);
            if (loadImage) {
                String url = null;
                int size = 0;
                if (gif.tinyGif != null) {
                    url = gif.tinyGif.url;
                    size = gif.tinyGif.fileSize;
                }
                if (TextUtils.isEmpty(url) && gif.gif != null) {
                    url = gif.gif.url;
                    size = gif.gif.fileSize;
                }
                if (TextUtils.isEmpty(url)) {
                    url = gif.preview;
                }
                if (listener != null) {
                    // Marked as loading before the request, so a GIF that never completes still
                    // counts in release's total.
                    listener.onLoading(gif.id);
                }
                final int finalSize = size;
                // asGif decodes the file as an animated GIF, and dontAnimate skips the transition.
                // The transparent placeholder keeps the spinner visible.
                Glide.with(imageView.getContext()).load(url)
                        .asGif()
                        .placeholder(R.color.transparent)
                        .error(R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model,
                                    Target<GifDrawable> target,
                                    boolean fromCache, boolean firstResource) {
                                if (listener != null) {
                                    listener.onLoaded(gif.id);
                                }
                                progressBar.setVisibility(View.GONE);
                                if (finalSize > 0) {
                                    RnnTrace.logSession(imageView.getContext(), "keyboard_gif", "gif_load", "item", "size", String.valueOf(finalSize));
                                }
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                    Target<GifDrawable> target,
                                    boolean firstResource) {
                                // Failures are reported to the adapter's load-state map and also
                                // hide the spinner.
                                if (listener != null) {
                                    listener.onFailed(gif.id);
                                }
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
            }
            this.gif = gif;
            sourceText.setOnClickListener(this);
            this.itemView.setOnClickListener(this);

            // The source badge and its background appear only when the GIF names a source.
            if (!TextUtils.isEmpty(gif.source)) {
                sourceBackground.setVisibility(View.VISIBLE);
                sourceText.setText(gif.source);
            } else {
                sourceBackground.setVisibility(View.GONE);
            }
            // The title is preferred, then the source. With neither, a recycled view keeps its
            // earlier description.
            if (!TextUtils.isEmpty(gif.title)) {
                this.itemView.setContentDescription(gif.title);
            } else if (!TextUtils.isEmpty(gif.source)) {
                this.itemView.setContentDescription(gif.source);
            }
        }

        public void setClickListener(GifClickListener clickListener) {
            listener = clickListener;
        }

        public void setSearchTag(String searchTag) {
            this.source = searchTag;
        }

        @Override
        public void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideLoading() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFinished() {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The item view and the source label both route here. getAdapterPosition can be
         * RecyclerView.NO_POSITION (-1) while the layout is changing.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (gif != null) {
                    listener.onGifClick(gif, getAdapterPosition(), source, this);
                } else {
                    listener.onLocalGifClick(localGif, getAdapterPosition(), this);
                }
            }
        }
    }

    /**
     * The trailing attribution cell; the image view itself is the item view.
     */
    private static class PlaceholderHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;

        PlaceholderHolder(View itemView) {
            super(itemView);
            image = (AppCompatImageView) itemView;
        }

        private static PlaceholderHolder create(Context context) {
            AppCompatImageView itemView = new AppCompatImageView(context);
            itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
            return new PlaceholderHolder(itemView);
        }

        /**
         * Sizes the cell like a GIF cell and loads the bundled asset image, fitted to the centre.
         */
        void resize(int width, int height) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = width;
            params.height = height;
            Glide.with(image.getContext())
                    .load("file:///android_asset/images/icon_giphy.webp")
                    .asBitmap().fitCenter().into(image);
        }
    }

    /**
     * One instance per request. startTime is wall-clock time, used to report how long the search
     * took.
     */
    class SearchCallback extends RequestManager.RequestCallback<ResultData<Gif.GifList>> {
        private String keyword;
        private long startTime;

        public SearchCallback(String keyword) {
            this.keyword = keyword;
            startTime = System.currentTimeMillis();
        }

        /**
         * errCode is 0 for success and the HTTP code for unauthorized replies and error messages.
         * It is the error's code for onError, -1 for I/O errors and -2 for other failures.
         */
        private void reportSearch(int errCode, String input, long startTime, String msg) {
            EventTracker.Extra extra = EventTracker.newExtra();
            long durationTime = System.currentTimeMillis() - startTime;
            extra.putString("interface", "queryGifByQueryWithShuffle");
            extra.putString("input", input);
            extra.putString("shuffle", String.valueOf(shuffleMode));
            extra.putString("duration", String.valueOf(durationTime));
            extra.putString("errorCode", String.valueOf(errCode));
            RnnTrace.logEventDetailed(AppContext.getContext(), "keyboard_search", "result", "item", extra);
        }

        @Override
        public void onUnauthorized(Response<ResultData<Gif.GifList>> response) {
            // The error view is shown only while this keyword still equals the current query, so a
            // reply for an older keyword leaves the view alone.
            if (!TextUtils.isEmpty(keyword) && keyword.equals(query)) {
                showErrorView();
            }
            reportSearch(response.code(), keyword, startTime, "unauthenticated");
        }

        @Override
        public void onSuccess(Response<ResultData<Gif.GifList>> response, ResultData<Gif.GifList> data) {
            // A null body, null data, null resources or an empty list each show the empty view.
            if (data == null || data.data == null || data.data.resources == null || data.data.resources.size() <= 0) {
                showEmptyView();
            } else {
                showResults(data.data.resources);
            }
            reportSearch(0, keyword, startTime, null);
        }

        @Override
        public void onError(Response<ResultData<Gif.GifList>> response, RequestManager.Error error, String message) {
            if (!TextUtils.isEmpty(keyword) && keyword.equals(query)) {
                showErrorView();
            }
            reportSearch(error.code, keyword, startTime, message);
        }

        @Override
        public void onErrorMessage(Response<ResultData<Gif.GifList>> response, String message) {
            if (!TextUtils.isEmpty(keyword) && keyword.equals(query)) {
                showErrorView();
            }
            reportSearch(response.code(), keyword, startTime, message);
        }

        @Override
        public void onIoError(IOException e) {
            if (!TextUtils.isEmpty(keyword) && keyword.equals(query)) {
                showErrorView();
            }
            reportSearch(-1, keyword, startTime, e.getMessage());
        }

        @Override
        public void onFailure(Throwable t) {
            if (!TextUtils.isEmpty(keyword) && keyword.equals(query)) {
                showErrorView();
            }
            reportSearch(-2, keyword, startTime, t.getMessage());
        }
    }

    /**
     * Holds the displayed items and tracks image load state for release's metrics. lock serialises
     * setItems and clearItems.
     */
    private static class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements RecyclerKeyboardView.ClearableAdapter, GifLoadListener {
        /**
         * Set by onScrolled; when false, binding skips the image request.
         */
        public boolean autoLoad = true;
        public static final int STATE_LOADING = 1;
        public static final int STATE_SUCCESS = 2;
        public static final int STATE_FAILED = 3;
        private final Object lock = new Object();
        /**
         * Elapsed-realtime of the first successful GIF load, or 0 when none has loaded.
         */
        private long loadStartTime = 0;
        /**
         * GIF id mapped to STATE_LOADING, STATE_SUCCESS or STATE_FAILED.
         */
        private Map<Integer, Integer> loadStates = new HashMap<>();
        private LayoutInflater inflater;

        private String source;
        private GifClickListener listener;
        /**
         * Cell width in pixels until setSide2 changes it.
         */
        private int itemWidth = 120;
        private List<Object> items = new ArrayList<>();

        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_PLACEMENT = 2;

        public GifAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The slot after the last item holds the attribution image.
            if ((items.size() > 0) && (position == items.size())) {
                // Example: with 4 items, positions 0-3 are GIFs and position 4 is the attribution
                // cell.
                return VIEW_TYPE_PLACEMENT;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        public void setItemListener(GifClickListener listener) {
            this.listener = listener;
        }

        public void setSide2(int side) {
            itemWidth = side;
        }

        /**
         * Replaces the whole list and redraws it; the load-state map is kept until clearItems.
         */
        public void setItems(List items) {
            synchronized (lock) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public void clearItems() {
            synchronized (lock) {
                loadStartTime = 0;
                // A fresh map, so the next session of this view records its own load states.
                loadStates = new HashMap<>();
                items.clear();
                notifyDataSetChanged();
            }
        }

        public void setTag(String tag) {
            this.source = tag;
        }

        public long getLoadStartTime() {
            return loadStartTime;
        }

        public Object getItem(int pos) {
            return items.get(pos);
        }

        public Map<Integer, Integer> getLoadStates() {
            return loadStates;
        }

        @Override
        public int getItemCount() {
            // An empty list shows no cells at all, not even the attribution cell.
            return items.size() > 0 ? items.size() + 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof GifItemHolder) {
                // Height is width*11/18. For example, width 120 gives 1320/18 = 73.3, which
                // truncates to 73.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, (int) (1.0f * itemWidth * 11 / 18));
                holder.itemView.setLayoutParams(params);
                GifItemHolder gifHolder = (GifItemHolder) holder;
                gifHolder.setSearchTag(source);
                Object object = getItem(pos);
                if (object != null) {
                    // Any item that is not a Gif is cast to LocalGif.
                    if (object instanceof Gif) {
                        gifHolder.bindGif((Gif) object, autoLoad, this);
                    } else {
                        gifHolder.bindLocalGif((LocalGif) object, autoLoad);
                    }
                    gifHolder.setClickListener(listener);
                }
            } else if (holder instanceof PlaceholderHolder) {
                ((PlaceholderHolder) holder).resize(itemWidth, (int) (1.0f * itemWidth * 11 / 18));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                return GifItemHolder.create(inflater, parent);
            } else if (viewType == VIEW_TYPE_PLACEMENT) {
                return PlaceholderHolder.create(parent.getContext());
            }
            // Only the two types above are produced by getItemViewType.
            return null;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof GifItemHolder) {
                ((GifItemHolder) holder).recycleImage();
            }
        }

        @Override
        public void onLoading(int id) {
            if (loadStates != null) {
                loadStates.put(id, STATE_LOADING);
            }
        }

        @Override
        public void onLoaded(int id) {
            // Only the first success sets the time; later loads leave it until clearItems resets
            // it to 0.
            if (loadStartTime == 0) {
                loadStartTime = SystemClock.elapsedRealtime();
            }
            if (loadStates != null) {
                loadStates.put(id, STATE_SUCCESS);
            }
        }

        @Override
        public void onFailed(int id) {
            if (loadStates != null) {
                loadStates.put(id, STATE_FAILED);
            }
        }
    }

    /**
     * Lets a holder report each remote GIF's progress by id to the adapter.
     */
    private interface GifLoadListener {
        void onLoading(int id);
        void onLoaded(int id);
        void onFailed(int id);
    }
}
