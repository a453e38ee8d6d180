/*
 * Binds only an ad icon, found by the ad_icon id, into a supplied view.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;

public class IconViewHolder extends AdViewHolder {

    public IconViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.ad_icon);
    }

    @Override
    public void bind(AdInfo adInfo) {
        // Visibility is set back to VISIBLE first because an earlier bind on the same holder may
        // have hidden it. The Drawable, imageUri and iconUri are then tried in that order.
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
