/*
 * Shows a list of locally stored emojis through EmojiLocalViewHolder. setEmojis replaces the list
 * under a lock and refreshes every row. Emojis of type 3 use view type 0, and all others use view
 * type 1, which sets a 1.3 ratio on the holder's ratio view. Clicks go to OnItemClickListener. A
 * tap on the item reports onItemLongClick only when ratio mode is off, and a tap on the action
 * view reports onItemClick. Both read the holder's adapter position at click time.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.adapter.holder.EmojiLocalViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for local emojis.
 */
public class EmojiLocalAdapter extends AutoMoreRecyclerView.AutoMoreAdapter {
    private OnItemClickListener listener;
    private final Object lock = new Object();
    private List<Emoji> emojis;
    /**
     * Passed to every bind and checked again at click time. Changing it does not refresh rows by
     * itself.
     */
    private boolean ratioEnabled = false;

    public EmojiLocalAdapter() {
        emojis = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.emoji_local_item, parent, false);
        EmojiLocalViewHolder holder = new EmojiLocalViewHolder(itemView);
        switch (viewType) {
            case 1:
                // Only view type 1 gets this ratio. View type 0 keeps the ratio from the layout.
                holder.ratioView.setRatio(1.3F);
                break;
        }
        return holder;
    }

    public void setItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public void setEmojis(List<Emoji> data) {
        synchronized (lock) {
            emojis.clear();
            // The data is copied into this adapter's own list, so later changes to the caller's
            // list do not show. A null argument makes addAll throw after the list has already been
            // cleared.
            emojis.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setRatioEnabled(boolean enable) {
        ratioEnabled = enable;
    }

    @Override
    public int getDataItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an emoji of type 3 maps to 0, and an emoji of any other type maps to 1 and
        // is drawn with the 1.3 ratio.
        return emojis.get(position).type == 3 ? 0 : 1;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against a position past the end of the list, which leaves the holder as it was
        // last bound.
        if (emojis == null || position >= emojis.size()) {
            return;
        }
        Emoji emoji = emojis.get(position);
        final EmojiLocalViewHolder emojiHolder = (EmojiLocalViewHolder) holder;
        emojiHolder.bind(emoji, ratioEnabled);
        // Click handlers are attached only if a listener was set before this bind. A listener set
        // later takes effect when the row is bound again.
        if (listener != null) {
            emojiHolder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!ratioEnabled){
                        // The index is read from emojiHolder.getAdapterPosition() at click time, not from the
                        // position captured at bind.
                        int index = emojiHolder.getAdapterPosition();
                        // Every row is refreshed after the callback, so the list redraws whatever
                        // state the listener changed.
                        listener.onItemLongClick(emojiHolder, index);
                        notifyDataSetChanged();
                    }
                }
            });
            emojiHolder.actionView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed. That value is passed to the listener unchanged.
                    int index = emojiHolder.getAdapterPosition();
                    listener.onItemClick(emojiHolder, index);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(EmojiLocalViewHolder holder, int position);

        void onItemLongClick(EmojiLocalViewHolder vh, int p);
    }
}
