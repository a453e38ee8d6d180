/*
 * Binds one online emoji pack to a list row: it sets the name and loads a picture with Glide,
 * showing a placeholder colour until the picture arrives.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.model.app.Emoji;
import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A row of the online emoji list: preview picture, name and a download button.
 */
public class EmojiOnlineViewHolder extends RecyclerView.ViewHolder {

    /**
     * Exposed as public fields; bind sets no click listeners on them.
     */
    public final ImageView previewView;
    public final View actionView;
    private final TextView nameView;

    public EmojiOnlineViewHolder(View itemView) {
        super(itemView);
        previewView = (ImageView) itemView.findViewById(R.id.emoji_preview);
        actionView = itemView.findViewById(R.id.emoji_action);
        nameView = (TextView) itemView.findViewById(R.id.emoji_name);
    }

    public void bind(Emoji emoji) {
        nameView.setText(emoji.name);
        // The preview picture wins, and the icon is used when the preview is null or empty;
        // EmojiFragment applies the same rule when it opens the detail page.
        String picture = TextUtils.isEmpty(emoji.preview) ? emoji.icon : emoji.preview;
        Glide.with(itemView.getContext()).load(picture)
                .placeholder(R.color.image_place_holder).into(previewView);
    }
}
