package com.bralerix.ad.loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.application.AppContext;

/**
 * adUnitId serves three roles: the request id, the AdCache key, and the placement passed to
 * listeners.
 */
public class AdmobAdLoader extends BaseAdLoader {

    /**
     * Defaults to 0. It is read only inside load(), so set it before calling load().
     */
    private int adChoicesPlacement;
    private String adUnitId;

    public AdmobAdLoader(String adUnitId) {
        super();

        this.adUnitId = adUnitId;
    }

    @Override
    public void load() {
        // A cached ad is handed over without any request. With no load listener attached, nothing
        // is delivered and nothing is requested.
        Object cachedAd = AdCache.getInstance().get(adUnitId);
        if (cachedAd != null) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoaded(cachedAd, adUnitId);
            }
        } else {
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .setVideoOptions(videoOptions).build();
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(AppContext.getContext(), adUnitId);
            // If no load listener is attached when an ad arrives, it is stored in AdCache under
            // adUnitId so a later load() can return it.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAppInstallAd, adUnitId);
                    } else {
                        AdCache.getInstance().put(adUnitId, nativeAppInstallAd);
                    }
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAd, adUnitId);
                    } else {
                        AdCache.getInstance().put(adUnitId, nativeAd);
                    }
                }
            }).withAdListener(new AdListener() {
                // Only this override reports to the load listener, and it caches nothing. The
                // other overrides forward to the event listener.
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed(adUnitId);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adEventListener != null) {
                        adEventListener.onAdOpened(adUnitId);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (adEventListener != null) {
                        adEventListener.onAdClosed(adUnitId);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (adEventListener != null) {
                        adEventListener.onAdLeftApplication(adUnitId);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (adEventListener != null) {
                        adEventListener.onAdImpression(adUnitId);
                    }
                }
            }).withNativeAdOptions(nativeAdOptions);

            AdRequest.Builder _builder = new AdRequest.Builder();
            builder.build().loadAd(_builder.build());
        }
    }

    public void setAdChoicesPlacement(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }
}
