/*
 * Callbacks for events on a shown ad. Each callback carries the placement or ad unit id the ad was
 * loaded for.
 */
package com.bralerix.ad.listener;

public interface AdEventListener {
    void onAdOpened(String placement);

    void onAdClosed(String placement);

    void onAdImpression(String placement);

    void onAdLeftApplication(String placement);
}
