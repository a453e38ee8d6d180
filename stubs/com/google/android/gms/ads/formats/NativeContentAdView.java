/*
 * Stand-in for com.google.android.gms.ads.formats.NativeContentAdView (Google Mobile Ads is not
 * served): the frame of a content ad, with a logo view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        this(context, null);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        registerAssetView(view);
    }

    @Override
    NativeAd.Image getMainImage(NativeAd ad) {
        return ad instanceof NativeContentAd ? ((NativeContentAd) ad).getLogo() : null;
    }
}
