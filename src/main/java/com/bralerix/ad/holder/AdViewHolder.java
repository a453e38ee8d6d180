/*
 * Base for ad view holders. The constructor keeps a non-null root view, and subclass constructors
 * fill the protected view fields from it. Each subclass's bind copies an ad's data into whichever
 * of those views it found. The getters return the fields as set, so any of them can be null.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.bralerix.ad.AdInfo;

public abstract class AdViewHolder {

    protected View itemView;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView buttonView;
    protected MediaView mediaView;
    protected ImageView imageView;

    /**
     * Because null is rejected here, subclass constructors can call findViewById on itemView right
     * after super without a check.
     */
    public AdViewHolder(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public abstract void bind(AdInfo adInfo);

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public View getItemView() {
        return itemView;
    }
}
