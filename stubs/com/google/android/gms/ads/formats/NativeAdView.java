/*
 * Stand-in for com.google.android.gms.ads.formats.NativeAdView (Google Mobile Ads is not served):
 * the frame that registers an ad's asset views. setNativeAd shows the ad's image in the media
 * view, makes a tap on any registered view the ad's click, and records the impression once the
 * view is on screen.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private MediaView mediaView;

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void registerAssetView(View view) {
        if (view != null && !assetViews.contains(view)) {
            assetViews.add(view);
        }
    }

    public void setHeadlineView(View view) {
        registerAssetView(view);
    }

    public void setBodyView(View view) {
        registerAssetView(view);
    }

    public void setCallToActionView(View view) {
        registerAssetView(view);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
        registerAssetView(view);
    }

    /** The image the media view shows for this ad. */
    abstract NativeAd.Image getMainImage(NativeAd ad);

    public void setNativeAd(final NativeAd ad) {
        NativeAd.Image image = getMainImage(ad);
        if (mediaView != null && image != null) {
            mediaView.showImage(image.getDrawable());
        }
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick();
            }
        };
        for (View view : assetViews) {
            view.setOnClickListener(click);
        }
        post(new Runnable() {
            @Override
            public void run() {
                ad.recordImpression();
            }
        });
    }
}
