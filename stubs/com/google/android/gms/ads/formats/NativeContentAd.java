/*
 * Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Mobile Ads is not
 * served): a native ad whose image is the advertiser's logo.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    private final Image logo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           Image logo, AdListener listener) {
        super(headline, body, callToAction, listener);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
