package com.bralerix.ad.loader;

import com.google.android.gms.ads.formats.d_2;
import com.google.android.gms.ads.formats.e_2;
import com.google.android.gms.ads.i;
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
            i videoOptions = new i.a_2().a(true).a();
            com.google.android.gms.ads.formats.b_2 nativeAdOptions = new com.google.android.gms.ads.formats.b_2.a_2()
                    .b(adChoicesPlacement)
                    .a(videoOptions).a();
            com.google.android.gms.ads.b_2.a_2 builder = new com.google.android.gms.ads.b_2.a_2(AppContext.getContext(), adUnitId);
            // If no load listener is attached when an ad arrives, it is stored in AdCache under
            // adUnitId so a later load() can return it.
            builder.a(new d_2.a_2() {
                @Override
                public void a(d_2 nativeAppInstallAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAppInstallAd, adUnitId);
                    } else {
                        AdCache.getInstance().put(adUnitId, nativeAppInstallAd);
                    }
                }
            }).a(new e_2.a_2() {
                @Override
                public void a(e_2 nativeAd) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(nativeAd, adUnitId);
                    } else {
                        AdCache.getInstance().put(adUnitId, nativeAd);
                    }
                }
            }).a(new com.google.android.gms.ads.a_2() {
                // Only this override reports to the load listener, and it caches nothing. The
                // other overrides forward to the event listener.
                @Override
                public void a(int i) {
                    super.a(i);
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed(adUnitId);
                    }
                }

                @Override
                public void b() {
                    super.b();
                    if (adEventListener != null) {
                        adEventListener.onAdClosed(adUnitId);
                    }
                }

                @Override
                public void c() {
                    super.c();
                    if (adEventListener != null) {
                        adEventListener.onAdOpened(adUnitId);
                    }
                }

                @Override
                public void e() {
                    super.e();
                    if (adEventListener != null) {
                        adEventListener.onAdImpression(adUnitId);
                    }
                }

                @Override
                public void f() {
                    super.f();
                    if (adEventListener != null) {
                        adEventListener.onAdLeftApplication(adUnitId);
                    }
                }
            }).a(nativeAdOptions);

            com.google.android.gms.ads.c_2.a_2 _builder = new com.google.android.gms.ads.c_2.a_2();
            builder.a().a(_builder.a());
        }
    }

    public void setAdChoicesPlacement(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }
}
