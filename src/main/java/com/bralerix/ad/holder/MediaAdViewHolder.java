/*
 * Fills a native ad layout from an AdInfo: an icon, a large image, a title, a body and a button.
 * mediaView is looked up and exposed through getMediaView, but bind does not touch it. Each field
 * is null-checked, so a layout can leave any of these ids out.
 */
package com.bralerix.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;
import com.bralerix.application.AppContext;

public class MediaAdViewHolder extends AdViewHolder {

    public MediaAdViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.ad_title_view);
        contentView = itemView.findViewById(R.id.ad_content_view);
        iconView = itemView.findViewById(R.id.ad_icon_view);
        imageView = itemView.findViewById(R.id.ad_image_view);
        // The cast throws ClassCastException if the view with the ad_media id is not a MediaView.
        mediaView = (MediaView) itemView.findViewById(R.id.ad_media);
        buttonView = itemView.findViewById(R.id.ad_button_view);
    }

    @Override
    public void bind(AdInfo adInfo) {
        // The icon here uses only the Drawable or imageUri and never iconUri. With neither, it
        // goes INVISIBLE.
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            if (adInfo.getIcon() != null) {
                iconView.setImageDrawable(adInfo.getIcon());
            } else if (adInfo.getImageUri() != null) {
                Glide.with(itemView.getContext()).load(adInfo.getImageUri()).centerCrop().crossFade().placeholder(R.color.image_place_holder).error(R.color.image_place_holder).into(iconView);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        // The large image comes from iconUri and is loaded through Glide with the application
        // context. With no iconUri, the image goes INVISIBLE.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            if (adInfo.getIconUri() != null) {
                Glide.with(AppContext.getContext()).load(adInfo.getIconUri()).centerCrop().crossFade().placeholder(R.color.image_place_holder).error(R.color.image_place_holder).into(imageView);
            } else {
                imageView.setVisibility(View.INVISIBLE);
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

        // The button is always visible. When the call-to-action text is empty or null, it falls
        // back to the install_dict string.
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
