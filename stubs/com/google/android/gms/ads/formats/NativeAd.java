/*
 * Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads is not served). An
 * ad holds its texts and image and reports its impression and clicks, which the ad views below
 * record, to the AdListener of the loader that made it; destroy detaches it.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private AdListener listener;
    private boolean impressionRecorded;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public void destroy() {
        listener = null;
    }

    /** Called by the ad view when the ad is shown: the first showing counts as the impression. */
    void recordImpression() {
        if (!impressionRecorded && listener != null) {
            impressionRecorded = true;
            listener.onAdImpression();
        }
    }

    /**
     * A tap on an asset view: the ad opens its landing page outside the app. No landing page
     * exists here, so the opened ad closes at once.
     */
    void performClick() {
        if (listener != null) {
            listener.onAdLeftApplication();
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        public Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
