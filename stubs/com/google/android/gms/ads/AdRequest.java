/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads is not served). A request
 * carries nothing here: the stand-in AdLoader makes its ad from the ad unit id.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
