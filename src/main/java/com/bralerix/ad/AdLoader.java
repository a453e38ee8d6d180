/*
 * Picks the concrete ad loader for an ad type and starts loading with the given listener. Each
 * load replaces the held loader, so cancel and setListener affect only the most recent load.
 * cancel works by detaching the load listener, not by stopping the request.
 */
package com.bralerix.ad;

import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.listener.AdLoadListener;
import com.bralerix.ad.loader.AdmobAdLoader;
import com.bralerix.ad.loader.BaseAdLoader;
import com.bralerix.ad.loader.CustomAdLoader;

/**
 * 广告加载工具，具体实际加载工作，请见各广告（Admob、自定义广告）的loader
 * <p>
 * 封装广告加载的过程，提供统一的接口加载广告
 */

public class AdLoader {

    private BaseAdLoader provider;
    /**
     * Stays 1 unless setRequestCount is called; only Admob loads use it, and only at load time.
     */
    private int requestCount = 1;

    public void cancel() {
        if (provider != null) {
            provider.setAdLoadListener(null);
        }
    }

    public void setRequestCount(int count) {
        requestCount = count;
    }

    public void load(int type, String adKey, AdLoadListener listener) {
        // Type 1 selects AdmobAdLoader and type 16 selects CustomAdLoader. Any other type leaves no
        // loader.
        switch (type) {
            case 1:
                provider = new AdmobAdLoader(adKey);
                break;
            case 16:
                provider = new CustomAdLoader(adKey);
                break;
            default:
                provider = null;
                break;
        }

        // Without a loader for the type, the listener gets onAdFailed(adKey).
        if (provider == null) {
            if (listener != null) {
                listener.onAdFailed(adKey);
            }
        } else {
            // Admob loaders receive requestCount through setAdChoicesPlacement, so the count must
            // be set before load to take effect.
            if (type == 1) {
                ((AdmobAdLoader) provider).setAdChoicesPlacement(requestCount);
            }
            provider.setAdLoadListener(listener);
            provider.load();
        }
    }

    /**
     * Before any load, or after a load with an unknown type, provider is null and the listener is
     * dropped.
     */
    public void setListener(AdEventListener adEventListener) {
        if (provider != null) {
            provider.setAdEventListener(adEventListener);
        }
    }
}
