/*
 * Inflates its own banner layout and looks up title, body, icon and button views in it. bind fills
 * those views from an AdInfo, hiding a view or falling back to a default where the ad lacks a
 * field.
 */
package com.bralerix.ad.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;
import com.bralerix.application.AppContext;

public class BannerNativeViewHolder extends AdViewHolder {
    public BannerNativeViewHolder(Context context) {
        // The layout is inflated with a null parent and attachToRoot false, so the root's layout
        // params are not resolved against any container here.
        super(LayoutInflater.from(context).inflate(R.layout.banner_native_item, null, false));

        // findViewById returns null when an id is absent from the layout, which is why bind checks
        // each field for null before using it.
        titleView = itemView.findViewById(R.id.ad_title_view);
        contentView = itemView.findViewById(R.id.ad_content_view);
        iconView = itemView.findViewById(R.id.ad_icon_view);
        buttonView = itemView.findViewById(R.id.ad_button_view);
    }

    @Override
    public void bind(AdInfo adInfo) {
        // The icon source is tried in order: a ready Drawable, then imageUri loaded by Glide with
        // a placeholder colour for loading and error. With neither, the icon is GONE and frees its
        // space, unlike the text views, which go INVISIBLE and keep theirs.
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            if (adInfo.getIcon() != null) {
                iconView.setImageDrawable(adInfo.getIcon());
            } else if (adInfo.getImageUri() != null) {
                // Glide is given the application context here rather than the view's, so this load
                // is not tied to any activity lifecycle.
                Glide.with(AppContext.getContext()).load(adInfo.getImageUri()).centerCrop().crossFade().placeholder(R.color.image_place_holder).error(R.color.image_place_holder).into(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        if (titleView != null) {
            if (!TextUtils.isEmpty(adInfo.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(adInfo.getTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }

        if (contentView != null) {
            if (!TextUtils.isEmpty(adInfo.getBody())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(adInfo.getBody());
            } else {
                contentView.setVisibility(View.INVISIBLE);
            }
        }

        // The button is always shown. When the call-to-action text is empty or null, it falls back
        // to the install_dict string.
        if (buttonView != null) {
            buttonView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adInfo.getCallToAction())) {
                buttonView.setText(adInfo.getCallToAction());
            } else {
                buttonView.setText(R.string.install_dict);
            }
        }
    }
}
