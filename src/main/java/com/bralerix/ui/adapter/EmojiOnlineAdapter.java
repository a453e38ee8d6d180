/*
 * Shows online emojis and can insert a single native ad row among them. setEmojis copies the data
 * and, when AdManager reports "emoji_native" as enabled, places the ad row at adInterval, clamped
 * to the list size. getDataItemCount then counts one extra row and getDataItemViewType marks it as
 * type 1. When binding, rows after the ad are shifted back by one to index into emojis, and the ad
 * row is passed to bindAd from AdRecyclerAdapter, which gets its placement id from AdManager.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.AppContext;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.OnEmojiItemClickListener;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.EmojiOnlineViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for online emojis with an optional native ad.
 */
public class EmojiOnlineAdapter extends AdRecyclerAdapter {
    private OnEmojiItemClickListener listener;
    private final Object lock = new Object();
    /**
     * Holds the constructor's position argument. Each setEmojis with ads enabled copies it into
     * nativeAdPosition.
     */
    private int adInterval;
    private boolean nativeAdShown = false;
    /**
     * Stays at 2 until a setEmojis call finds ads enabled.
     */
    private int nativeAdPosition = 2;
    private List<Emoji> emojis;

    public EmojiOnlineAdapter(Context context, int position) {
        super(context);
        emojis = new ArrayList<>();
        adInterval = position;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // An unknown viewType returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View itemView = inflater.inflate(R.layout.emoji_online_item, parent, false);
                holder = new EmojiOnlineViewHolder(itemView);
                break;
            case 1:
                // Ad holders are built here directly, so the base class createViewHolder and
                // getAdViewType are not used by this adapter.
                holder = AdViewHolder.create(inflater, parent);
                break;
            default:
                break; // do nothing
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only delegates, which keeps the base behaviour of removing the old ad from recycled ad
        // holders.
        super.onViewRecycled(holder);
    }

    public void setListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }

    public void setEmojis(List<Emoji> data) {
        synchronized (lock) {
            emojis.clear();
            emojis.addAll(data);
            // Reset before the check, so reloading while ads are disabled removes the ad row.
            nativeAdShown = false;
            // 判断是否有广告
            if(AdManager.getInstance().isAdEnabled(AppContext.getContext(), "emoji_native")){
                // This is reset to false on later setEmojis calls when isAdEnabled
                // returns false.
                nativeAdShown = true;
                nativeAdPosition = adInterval;
                // For example, adInterval 5 with 3 emojis puts the ad at index 3, after the last
                // emoji. With an empty list the ad sits at 0 and is the only row.
                if(emojis.size() < nativeAdPosition){
                    nativeAdPosition = emojis.size();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDataItemCount() {
        int count = emojis == null ? 0 : emojis.size();
        // For example, 10 emojis with the ad shown give 11 rows.
        return nativeAdShown ? count+1 : count;
    }

    @Override
    public int getDataItemViewType(int position) {
        // With the ad at 2, row 2 is type 1 and rows 0, 1, 3 and later are type 0.
        if(nativeAdShown && position == nativeAdPosition){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || emojis == null) {
            return;
        }
        if (holder instanceof EmojiOnlineViewHolder) {
            // Converts an adapter row to an emoji index. With the ad at 2, row 4 maps to emojis[3]
            // and row 1 stays at 1.
            position = nativeAdShown && position >= nativeAdPosition ?
                    position -1 : position;
            Emoji emoji = emojis.get(position);
            final EmojiOnlineViewHolder emojiHolder = (EmojiOnlineViewHolder) holder;
            emojiHolder.bind(emoji);
            if (listener != null) {
                // The listener receives this index into the emoji list, which skips the ad row. It
                // is fixed at bind time until the row is bound again.
                final int index = position;
                emojiHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionClick(emojiHolder.actionView, index);
                    }
                });

                emojiHolder.previewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPreviewClick(emojiHolder.previewView, index);
                    }
                });
            }
        } else if (holder instanceof AdViewHolder) {
            // The adapter row of the ad, not an emoji index, is what bindAd uses as its cache key.
            bindAd((AdViewHolder) holder, position);
        }
    }

    @Override
    protected String getPlacementId() {
        // Looked up from AdManager on every ad load.
        return AdManager.getInstance().getAdUnitId("emoji_native");
    }


}
