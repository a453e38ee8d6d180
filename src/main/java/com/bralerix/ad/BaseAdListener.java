package com.bralerix.ad;

/**
 * The error report that every ad listener receives when a placement's request fails.
 */
public interface BaseAdListener {
    void onAdError(String placementId);
}
