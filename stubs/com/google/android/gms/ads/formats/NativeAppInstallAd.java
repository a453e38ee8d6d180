/*
 * Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd (Google Mobile Ads is not
 * served): a native ad whose image is the app's icon.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              Image icon, AdListener listener) {
        super(headline, body, callToAction, listener);
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
