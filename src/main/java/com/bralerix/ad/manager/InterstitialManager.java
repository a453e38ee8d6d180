package com.bralerix.ad.manager;

import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial ads by ad unit id: load requests one unless one is held, destroy drops it.
 */
public class InterstitialManager {
    private static final InterstitialManager instance = new InterstitialManager();

    private final Map<String, InterstitialAd> ads = new HashMap<>();

    public static InterstitialManager getInstance() {
        return instance;
    }

    public synchronized void load(String adId) {
        if (TextUtils.isEmpty(adId) || ads.containsKey(adId)) {
            return;
        }
        InterstitialAd ad = new InterstitialAd(AppContext.getContext());
        ad.setAdUnitId(adId);
        ad.loadAd(new AdRequest.Builder().build());
        ads.put(adId, ad);
    }

    public synchronized void destroy(String adId) {
        ads.remove(adId);
    }
}
