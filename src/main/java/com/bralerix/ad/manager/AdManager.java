package com.bralerix.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.ad.AdLoader;
import com.bralerix.ad.NativeAdListener;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.listener.AdLoadListener;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.helper.GdprManager;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Which ad placements are on and how each is served. The config is the JSON object of the remote
 * config value oem_ad_item_config, or the shipped res/raw/ad_config when that is empty: placement
 * name to {adSource, displayStyle, adUnitId, preload}. A placement is shown only while it is in
 * the config and the user allows the network.
 */
public class AdManager {
    public static final int SOURCE_ADMOB = 1;
    public static final int SOURCE_CUSTOM = 16;

    private static final AdManager instance = new AdManager();

    private final Map<String, AdItemConfig> configs = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        readConfig(context);
    }

    /**
     * Loads the preload placements into AdCache, if the network is allowed yet.
     */
    public void preload(Context context) {
        if (!GdprManager.getInstance().checkNetworkAllowed(context)) {
            return;
        }
        Map<String, AdItemConfig> current;
        synchronized (this) {
            current = new HashMap<>(configs);
        }
        for (Map.Entry<String, AdItemConfig> entry : current.entrySet()) {
            AdItemConfig config = entry.getValue();
            String adId = getAdId(config.adSource, entry.getKey());
            if (config.preload && !TextUtils.isEmpty(adId) && !AdCache.getInstance().hasCachedAd(adId)) {
                // A null listener makes the loader put the ad into AdCache.
                AdLoader loader = new AdLoader();
                loader.setRequestCount(config.displayStyle == 0 ? 0 : 1);
                loader.load(config.adSource, adId, null);
            }
        }
    }

    /**
     * Called once the network may be used: the remote config may have arrived since the start.
     */
    public void loadAds(Context context) {
        readConfig(context);
        preload(context);
    }

    public boolean isAdEnabled(Context context, String placement) {
        return getAdItemConfig(placement) != null
                && GdprManager.getInstance().checkNetworkAllowed(context);
    }

    public synchronized AdItemConfig getAdItemConfig(String placement) {
        return configs.get(placement);
    }

    /**
     * 0 for a placement that is not in the config, which AdLoader reports as failed.
     */
    public int getAdSource(String placement) {
        AdItemConfig config = getAdItemConfig(placement);
        return config != null ? config.adSource : 0;
    }

    /**
     * The own ad server knows placements by name; AdMob by the placement's ad unit id.
     */
    public String getAdId(int source, String placement) {
        if (source == SOURCE_CUSTOM) {
            return placement;
        }
        AdItemConfig config = getAdItemConfig(placement);
        return config != null ? config.adUnitId : null;
    }

    /**
     * The AdMob ad unit id, for views that show only AdMob ads.
     */
    public String getAdUnitId(String placement) {
        return getAdId(SOURCE_ADMOB, placement);
    }

    /**
     * Loads one AdMob ad for the ad unit id placementId; requestCount is the AdChoices corner.
     */
    public void loadAd(String placementId, int requestCount, final NativeAdListener listener) {
        AdLoader loader = new AdLoader();
        loader.setRequestCount(requestCount);
        loader.load(SOURCE_ADMOB, placementId, new AdLoadListener() {
            @Override
            public void onAdLoaded(Object ad, String placement) {
                if (ad instanceof NativeAppInstallAd) {
                    listener.onAppInstallAdLoaded(placement, (NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd) {
                    listener.onContentAdLoaded(placement, (NativeContentAd) ad);
                } else {
                    listener.onAdError(placement);
                }
            }

            @Override
            public void onAdFailed(String placement) {
                listener.onAdError(placement);
            }
        });
    }

    private void readConfig(Context context) {
        String json = null;
        FirebaseRemoteConfig remoteConfig = FirebaseManager.getInstance().getFirebaseConfig();
        if (remoteConfig != null) {
            json = remoteConfig.getString("oem_ad_item_config");
        }
        if (TextUtils.isEmpty(json)) {
            json = readRaw(context, R.raw.ad_config);
        }
        Map<String, AdItemConfig> parsed = new HashMap<>();
        try {
            JSONObject root = new JSONObject(json);
            Iterator<String> placements = root.keys();
            while (placements.hasNext()) {
                String placement = placements.next();
                JSONObject item = root.getJSONObject(placement);
                AdItemConfig config = new AdItemConfig();
                config.adSource = item.optInt("adSource");
                config.displayStyle = item.optInt("displayStyle");
                config.adUnitId = item.optString("adUnitId", null);
                config.preload = item.optBoolean("preload");
                parsed.put(placement, config);
            }
        } catch (JSONException e) {
            // A broken config turns every placement off rather than keeping a stale one.
            e.printStackTrace();
            parsed.clear();
        }
        synchronized (this) {
            configs.clear();
            configs.putAll(parsed);
        }
    }

    private static String readRaw(Context context, int id) {
        InputStream in = context.getResources().openRawResource(id);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
