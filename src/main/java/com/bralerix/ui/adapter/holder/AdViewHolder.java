package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.ad.CombineAdView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A list row that shows one native ad: a container holding a CombineAdView, its own or one cached
 * from an earlier bind.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    private final FrameLayout container;
    private CombineAdView adView;

    public static AdViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new AdViewHolder(inflater.inflate(R.layout.item_ad_container, parent, false));
    }

    public AdViewHolder(View itemView) {
        super(itemView);
        container = (FrameLayout) itemView;
        adView = (CombineAdView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.combine_ad_view, container, false);
    }

    public CombineAdView getAdView() {
        return adView;
    }

    /**
     * Shows an ad view loaded before, taking it from the row that showed it until now.
     */
    public void setAdView(CombineAdView view) {
        adView = view;
        prepareAdView();
    }

    /**
     * Puts the ad view into the container and shows it.
     */
    public void prepareAdView() {
        if (adView.getParent() != container) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.removeAllViews();
            container.addView(adView);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        container.setVisibility(View.GONE);
    }
}
