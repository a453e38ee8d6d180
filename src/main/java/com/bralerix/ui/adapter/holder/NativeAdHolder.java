package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The native ad row of a store page, shown as a card.
 */
public class NativeAdHolder extends AdViewHolder {

    public static NativeAdHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new NativeAdHolder(inflater.inflate(R.layout.item_native_ad_card, parent, false));
    }

    public NativeAdHolder(View itemView) {
        super(itemView);
    }
}
