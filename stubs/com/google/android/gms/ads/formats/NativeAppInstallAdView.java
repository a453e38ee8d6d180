/*
 * Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAdView (Google Mobile Ads is
 * not served): the frame of an app-install ad, with an icon view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        this(context, null);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        registerAssetView(view);
    }

    @Override
    NativeAd.Image getMainImage(NativeAd ad) {
        return ad instanceof NativeAppInstallAd ? ((NativeAppInstallAd) ad).getIcon() : null;
    }
}
