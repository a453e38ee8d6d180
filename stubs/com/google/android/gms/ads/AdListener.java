/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads is not served, and the ad
 * network is not rebuilt). The loader and the ad views below call these hooks; each does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdImpression() {
    }
}
