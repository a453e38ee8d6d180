/*
 * Loads a custom ad for one placement from a server config and picks one entry at random, falling
 * back to a copy held in remote config. The result goes to the load listener or, without one, into
 * AdCache under the placement, where a later load with a listener picks it up. Each callback path
 * ends by reporting an analytics event.
 */
package com.bralerix.ad.loader;

import android.os.Build;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.ad.config.CustomAdConfig;
import com.bralerix.ad.config.CustomAdInfo;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CustomAdLoader extends BaseAdLoader {

    private String placement;

    public CustomAdLoader(String placement) {
        super();
        this.placement = placement;
    }

    /**
     * Returns null for a null or empty list. Otherwise it picks a uniform index from 0 to size
     * minus 1; for example, size 3 gives 0, 1 or 2.
     */
    private CustomAdInfo pickRandomAd(List<CustomAdInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * Parses the JSON stored under the oem_ad_config remote-config key. Returns null when remote
     * config is unavailable, parsing throws IOException, or the parsed config is null.
     */
    private List<CustomAdInfo> readCachedAdList() {
        FirebaseRemoteConfig remoteConfig = FirebaseManager.getInstance().getFirebaseConfig();
        CustomAdConfig cacheConfig = null;
        if (remoteConfig != null) {
            String localConfig = remoteConfig.getString("oem_ad_config");
            try {
                cacheConfig = LoganSquare.parse(localConfig, CustomAdConfig.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheConfig != null ? cacheConfig.ads : null;
    }

    /**
     * An ad preloaded into AdCache under placement goes to the listener without a request.
     * Otherwise country comes from the default locale. Each result goes to the listener present
     * when its callback runs, or into AdCache under placement.
     */
    @Override
    public void load() {
        // The cache is checked only when a listener exists, so a load with no listener always
        // makes a request.
        Object cachedAd = adLoadListener != null ? AdCache.getInstance().get(placement) : null;
        if (cachedAd != null) {
            adLoadListener.onAdLoaded(cachedAd, placement);
            return;
        }
        // The request sends the country code from the default locale (a United States locale gives
        // US), the device model, the placement and fixed values.
        RequestManager.getInstance().getApi().fetchAdConfig(Locale.getDefault().getCountry(), "KA_OPPO_SE", Build.MODEL, placement, 11).enqueue(new RequestManager.RequestCallback<ResultData<CustomAdConfig>>() {
            @Override
            public void onComplete() {
                // Picks from the remote-config list instead of a server body, then reports
                // item_load_failure_custom_ad whatever the pick gave.
                super.onComplete();
                List<CustomAdInfo> ads = readCachedAdList();
                CustomAdInfo adInfo = pickRandomAd(ads);
                if (adInfo != null) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(adInfo, placement);
                    } else {
                        AdCache.getInstance().put(placement, adInfo);
                    }
                } else {
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed(placement);
                    }
                }
                AnalyticsReporter.getInstance().reportEvent("item_load_failure_custom_ad", 2);
            }

            @Override
            public void onFailure(Call<ResultData<CustomAdConfig>> call, Throwable t) {
                // On failure, the same remote-config fallback runs as in onComplete, with the same
                // failure event.
                super.onFailure(call, t);
                List<CustomAdInfo> ads = readCachedAdList();
                CustomAdInfo adInfo = pickRandomAd(ads);
                if (adInfo != null) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(adInfo, placement);
                    } else {
                        AdCache.getInstance().put(placement, adInfo);
                    }
                } else {
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed(placement);
                    }
                }
                AnalyticsReporter.getInstance().reportEvent("item_load_failure_custom_ad", 2);
            }

            @Override
            public void onResponse(Response<ResultData<CustomAdConfig>> response, ResultData<CustomAdConfig> body) {
                // A null body or null data counts as a failure and returns before the success
                // event. A body whose ad list is null or empty calls onAdFailed but then reports
                // item_load_success_custom_ad.
                if (body != null && body.data != null) {
                    CustomAdConfig adConfig = body.data;

                    List<CustomAdInfo> ads = adConfig.ads;
                    CustomAdInfo adInfo = pickRandomAd(ads);
                    if (adInfo != null) {
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoaded(adInfo, placement);
                        } else {
                            AdCache.getInstance().put(placement, adInfo);
                        }
                    } else {
                        if (adLoadListener != null) {
                            adLoadListener.onAdFailed(placement);
                        }
                    }
                } else {
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed(placement);
                    }
                    AnalyticsReporter.getInstance().reportEvent("item_load_failure_custom_ad", 2);
                    return;
                }
                AnalyticsReporter.getInstance().reportEvent("item_load_success_custom_ad", 2);
            }
        });
    }
}
