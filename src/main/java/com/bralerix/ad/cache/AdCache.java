package com.bralerix.ad.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads loaded ahead of their showing, keyed by ad unit id (AdMob) or placement (own ad server). An
 * ad is handed out once: get removes it, so the next showing loads a fresh one.
 */
public class AdCache {
    private static final AdCache instance = new AdCache();

    private final Map<String, Object> ads = new HashMap<>();

    public static AdCache getInstance() {
        return instance;
    }

    public synchronized Object get(String key) {
        return ads.remove(key);
    }

    public synchronized void put(String key, Object ad) {
        if (key != null && ad != null) {
            ads.put(key, ad);
        }
    }

    public synchronized boolean hasCachedAd(String key) {
        return ads.containsKey(key);
    }
}
