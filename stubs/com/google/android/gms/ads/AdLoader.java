/*
 * Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads is not served, and the ad
 * network is not rebuilt). loadAd makes one native ad from the request without any network: the
 * ad unit id as its headline, the app's name in its body and a plain colour as its image, and
 * hands it to the app-install listener, or else to the content listener, on the main thread. An
 * empty ad unit id, or no listener for either kind, fails the load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Context context;
    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        if (TextUtils.isEmpty(adUnitId)) {
            fail(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // A colour of its own for each ad unit id, fully opaque.
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(0xFF000000 | adUnitId.hashCode()), null);
        if (appInstallListener != null) {
            appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId, "Ad from " + appName,
                    "Install", image, adListener));
        } else if (contentListener != null) {
            contentListener.onContentAdLoaded(new NativeContentAd(adUnitId, "Ad from " + appName,
                    "Open", image, adListener));
        } else {
            fail(ERROR_CODE_NO_FILL);
        }
    }

    private void fail(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
