/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads is not served, and the
 * ad network is not rebuilt). loadAd loads nothing over the network: an ad unit id is all that
 * the stand-in's ad needs, so the ad counts as loaded once one is set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = !TextUtils.isEmpty(adUnitId);
    }
}
