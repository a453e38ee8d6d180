/*
 * Holds one GIF tab's title text, red-dot image and underline, inflated from
 * keyboard_indicator_layout. The fields are package-private, so adapters in this package set them
 * directly.
 */
package com.bralerix.widget.viewpagerindicator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class GifViewHolder extends IndicatorAdapter.BaseViewHolder {

    TextView titleView;
    ImageView redDot;
    View indicatorLine;

    public GifViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.indicator);
        redDot = (ImageView) itemView.findViewById(R.id.indicator_rd);
        indicatorLine = itemView.findViewById(R.id.indicator_line);
    }

    public static View inflateLayout(LayoutInflater li, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the view layout params from the parent,
        // while the RecyclerView does the attaching.
        return li.inflate(R.layout.keyboard_indicator_layout, parent, false);
    }

    public static GifViewHolder create(LayoutInflater li, ViewGroup parent) {
        return new GifViewHolder(inflateLayout(li, parent));
    }
}
