/*
 * Binds an ad's icon and title into two views found in a supplied layout. Either view may be
 * missing from the layout, and bind then skips it.
 */
package com.bralerix.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;

public class IconTitleViewHolder extends AdViewHolder {
    public IconTitleViewHolder(View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.ad_icon);
        titleView = itemView.findViewById(R.id.ad_title_text);
    }

    @Override
    public void bind(AdInfo adInfo) {
        // The icon comes from the Drawable, then imageUri, then iconUri, and Glide shows the
        // placeholder colour while loading or on error. For example, an ad with no Drawable and no
        // imageUri but with an iconUri loads that iconUri.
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

        // A null or empty title makes the view INVISIBLE, so the layout keeps its size instead of
        // collapsing.
        if (titleView != null) {
            if (!TextUtils.isEmpty(adInfo.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(adInfo.getTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
