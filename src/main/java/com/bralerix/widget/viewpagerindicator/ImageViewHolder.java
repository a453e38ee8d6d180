/*
 * Holds one tab that can show either an icon or a title, plus a red dot and an underline, inflated
 * from keyboard_image_indicator_layout. The sticker adapter toggles the icon and the title for
 * each item.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class ImageViewHolder extends IndicatorAdapter.BaseViewHolder {

    public AppCompatImageView iconView;
    public TextView titleView;
    public View indicatorLine;
    ImageView redDot;

    public ImageViewHolder(View itemView) {
        super(itemView);
        iconView = (AppCompatImageView) itemView.findViewById(R.id.indicator);
        redDot = (ImageView) itemView.findViewById(R.id.indicator_rd);
        titleView = (TextView) itemView.findViewById(R.id.indicator_title);
        indicatorLine = itemView.findViewById(R.id.indicator_line);
    }

    public static View inflateLayout(LayoutInflater li, ViewGroup parent) {
        // The parent supplies layout params without attaching the view. The sticker adapter relies
        // on these params existing when it resizes the container.
        return li.inflate(R.layout.keyboard_image_indicator_layout, parent, false);
    }

    public static ImageViewHolder create(LayoutInflater li, ViewGroup parent) {
        return new ImageViewHolder(inflateLayout(li, parent));
    }
}
