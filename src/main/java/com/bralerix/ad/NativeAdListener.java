/*
 * Callback for native ad loads that adds, on top of BaseAdListener, typed delivery of app-install
 * and content ads and a failure call, each carrying the placement id.
 */
package com.bralerix.ad;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public interface NativeAdListener extends BaseAdListener {
    void onAppInstallAdLoaded(String placementId, NativeAppInstallAd ad);
    void onContentAdLoaded(String placementId, NativeContentAd ad);
    void onAdFailed(String placementId);
}
