/*
 * Adds an optional ad row on top of AutoMoreAdapter and keeps one ad view per list position in a
 * weak cache. Subclasses call bindAd with an AdViewHolder while binding. bindAd does nothing until
 * setAdEnabled(true). Otherwise it reuses the cached view for that position if it is still
 * reachable, or starts a new load with the id from getPlacementId. setAdEnabled redraws the last
 * position given to bindAd, and releaseAds hides every cached ad and empties the cache.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralerix.ad.AdViewListener;
import com.bralerix.ad.CombineAdView;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.lang.ref.WeakReference;

/**
 * 支持广告功能的 {@link android.support.v7.widget.RecyclerView.Adapter}
 */
public abstract class AdRecyclerAdapter extends AutoMoreRecyclerView.AutoMoreAdapter {
    private Context                                        context;
    private boolean                                        adEnabled;
    /**
     * Keys are the positions passed to bindAd. The values are weak references, so a cached ad view
     * can be garbage collected once nothing else holds it, and the next bindAd for that position
     * then loads a new ad.
     */
    private SparseArray<WeakReference<CombineAdView>> adCache;
    /**
     * Set to the last position passed to bindAd, and stays -1 until the first call. setAdEnabled
     * uses it to ask for that row to be bound again.
     */
    protected  int position = -1;
    public AdRecyclerAdapter(Context context) {
        super();
        adEnabled = false;
        this.context = context;
        adCache = new SparseArray<> ();
    }

    /**
     * {@link #getAdViewType()} 为 1 时返回 {@link AdViewHolder}，否则返回 null
     * 子类可以重载此方法
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is not checked here, so with the default getAdViewType every view type gets an
        // AdViewHolder.
        return getAdViewType() == 1 ? AdViewHolder.create(inflater, parent) : null;
    }

    /**
     * 移除老的广告
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only ad holders have their children removed. Other holder types get only the base class
        // handling.
        if (holder instanceof AdViewHolder) {
            // 移除老的广告
            if (holder.itemView instanceof ViewGroup) {
                ((ViewGroup)holder.itemView).removeAllViews();
            }
        }
    }

    public void bindAd(final AdViewHolder holder, final int position) {
        // The position is recorded before the enabled check. For example, bindAd(holder, 2) while
        // ads are off, then setAdEnabled(true), calls notifyItemChanged(2) and that row is bound
        // again.
        this.position = position;
        // 广告未开启时不显示广告
        if (!adEnabled) {
            return;
        }
        // 当position位置存在广告的时候，直接显示并return
        final WeakReference<CombineAdView> adViewRef = adCache.get(position);
        // A reference that was cleared by releaseAds or collected by the GC gives null here, which
        // falls through to loadAd.
        CombineAdView cachedView = adViewRef == null ? null : adViewRef.get();
        if (cachedView != null) {
            holder.setAdView(cachedView);
            return;
        }
        // 没有广告，加载广告
        loadAd(holder, position);
    }

    /**
     * 加载广告
     */
    private void loadAd(final AdViewHolder holder, final int position) {
        // If the holder has no ad view, nothing is cached or loaded and the row is left as it is.
        CombineAdView adView = holder.getAdView();
        if (adView != null) {
            // prepareAdView runs once before the load starts and again from onAdReady.
            holder.prepareAdView();
            // 缓存该位置的广告
            adCache.put(position, new WeakReference<> (adView));
            // 注册广告监听
            adView.setPlacementId(getPlacementId()).setListener(new AdViewListener() {

                @Override public void onAdShown() {
                }

                @Override
                public void onAdFailed() {
                    // The cache entry for this position is not removed on failure, so a later
                    // bindAd at the same position reuses this view instead of loading again.
                    holder.hideContainer();
                }

                @Override
                public void onAdReady() {
                    holder.prepareAdView();
                }
            }).loadAd();
        }
    }

    protected int getAdViewType() {
        // With the default of 1, the base createViewHolder builds an AdViewHolder. Any other value
        // makes it return null.
        return 1;
    }

    /**
     * Read on every loadAd call, so each new load uses the current placement id.
     */
    protected abstract String getPlacementId();

    /**
     * 是否开启广告
     */
    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        // Enabling before any bindAd (position -1) refreshes nothing. Disabling never refreshes,
        // so an ad already on screen stays until its row is bound again.
        if(this.adEnabled && position != -1){
            notifyItemChanged(position);
        }
    }

    /**
     * 回收广告
     */
    public void releaseAds() {
        if (adCache != null) {
            // Each view that is still reachable is hidden and its reference cleared. The map is
            // then emptied, so the next bindAd at any position loads a fresh ad.
            for (int k = adCache.size() - 1; k >= 0; k--) {
                WeakReference<CombineAdView> adViewRef = adCache.valueAt(k);
                CombineAdView cachedView = adViewRef == null ? null : adViewRef.get();
                if (cachedView != null) {
                    cachedView.hideAd();
                    adViewRef.clear();
                }
            }
            adCache.clear();
        }
    }

}
