/*
 * Binds only an ad icon into a supplied view and shows a second front image that does not depend
 * on the ad.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;

public class EmojiAdIconViewHolder extends AdViewHolder {

    private ImageView frontIconView;

    public EmojiAdIconViewHolder(View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.ad_icon);
        // frontIconView is made visible once here and bind never touches it. Unlike iconView, it
        // is used without a null check, so the layout must contain emoji_keyboard_ad_front.
        frontIconView = itemView.findViewById(R.id.emoji_keyboard_ad_front);

        frontIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(AdInfo adInfo) {
        // Three sources are tried in order: the Drawable, then imageUri, then iconUri. Each URI is
        // loaded through Glide with the view's context. With none, the icon turns INVISIBLE and
        // keeps its space.
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            if (adInfo.getIcon() != null) {
                iconView.setImageDrawable(adInfo.getIcon());
            } else if (adInfo.getImageUri() != null) {
                Glide.with(itemView.getContext()).load(adInfo.getImageUri()).centerCrop().crossFade().placeholder(R.color.image_place_holder).error(R.color.image_place_holder).into(iconView);
            } else if (adInfo.getIconUri() != null) {
                Glide.with(itemView.getContext()).load(adInfo.getIconUri()).centerCrop().crossFade().placeholder(R.color.image_place_holder).error(R.color.image_place_holder).into(iconView);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
