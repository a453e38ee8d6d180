/*
 * Receives either a loaded ad object, whose type depends on the loader, or a failure, each keyed
 * by placement.
 */
package com.bralerix.ad.listener;

public interface AdLoadListener {
    void onAdLoaded(Object ad, String placement);

    void onAdFailed(String placement);
}
