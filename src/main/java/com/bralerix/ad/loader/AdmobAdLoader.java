/*
 * Loads AdMob native app-install and content ads for one ad unit id. Each ad goes to the load
 * listener, or into AdCache when no listener is set. A later load for the same unit takes the
 * cached ad instead of making a request. Through the shared preloaders map, that later loader
 * redirects the earlier loader's event callbacks to its own event listener. Load failures go to
 * the load listener, while open, close, impression and leave events go to the event target's
 * listener.
 */
package com.bralerix.ad.loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.application.AppContext;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AdmobAdLoader extends BaseAdLoader {
    /**
     * The loader of each ad waiting in AdCache. The ad reports its events to that loader, which
     * hands them on to the loader that takes the ad out of the cache.
     */
    private static final Map<Object, AdmobAdLoader> preloaders =
            Collections.synchronizedMap(new WeakHashMap<Object, AdmobAdLoader>());

    /**
     * Read into NativeAdOptions when a request is built, so it must be set before load() to take
     * effect. It defaults to 0.
     */
    private int adChoicesPlacement;
    private String adUnitId;
    /**
     * The loader whose event listener hears this loader's ad: this one, or the one that showed it.
     */
    private AdmobAdLoader eventTarget = this;

    public AdmobAdLoader(String adUnitId) {
        super();

        this.adUnitId = adUnitId;
    }

    @Override
    public void load() {
        Object cachedAd = AdCache.getInstance().get(adUnitId);
        if (cachedAd != null) {
            // Removing the entry lets one loader claim the preloader. Another lookup of the same
            // ad would find no entry and leave the events where they are.
            AdmobAdLoader preloader = preloaders.remove(cachedAd);
            if (preloader != null) {
                // From here on, the preloader's AdListener forwards open, close, impression and
                // leave events to this loader's adEventListener.
                preloader.eventTarget = this;
            }
            if (adLoadListener != null) {
                adLoadListener.onAdLoaded(cachedAd, adUnitId);
            }
        } else {
            // Video starts muted. adChoicesPlacement is read at this point, so a later setter call
            // affects only later requests.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .setVideoOptions(videoOptions).build();
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(AppContext.getContext(), adUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // The listener is read when the ad arrives, not when load() ran. A listener
                    // set or cleared in between therefore decides whether the ad is delivered or
                    // cached.
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAppInstallAd, adUnitId);
                    } else {
                        cache(nativeAppInstallAd);
                    }
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAd, adUnitId);
                    } else {
                        cache(nativeAd);
                    }
                }
            }).withAdListener(new AdListener() {
                // Only this override reports to the load listener, and it caches nothing. The
                // other overrides forward to the event target's listener.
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
                    // eventTarget is read at event time. An event arriving after another loader
                    // took this ad from the cache therefore reaches that loader's listener.
                    if (eventTarget.adEventListener != null) {
                        eventTarget.adEventListener.onAdOpened(adUnitId);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (eventTarget.adEventListener != null) {
                        eventTarget.adEventListener.onAdClosed(adUnitId);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (eventTarget.adEventListener != null) {
                        eventTarget.adEventListener.onAdLeftApplication(adUnitId);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (eventTarget.adEventListener != null) {
                        eventTarget.adEventListener.onAdImpression(adUnitId);
                    }
                }
            }).withNativeAdOptions(nativeAdOptions);

            // Sends a default request with no extra parameters. Results arrive only through the
            // callbacks registered above.
            AdRequest.Builder _builder = new AdRequest.Builder();
            builder.build().loadAd(_builder.build());
        }
    }

    /**
     * Registers this loader as the ad's preloader before storing the ad, so a load() that finds
     * the ad can also find whose events to redirect.
     */
    private void cache(Object ad) {
        preloaders.put(ad, this);
        AdCache.getInstance().put(adUnitId, ad);
    }

    public void setAdChoicesPlacement(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }
}
