/*
 * Loads an ad through an AdLoader and switches between a loading spinner, a failed view and the ad
 * itself. loadAd shows the spinner and asks the loader for adSource and adId. The loader answers
 * through onAdLoaded or onAdFailed, and every non-null ad is kept in adObject. Each binder first
 * needs adViewHolder; it moves the holder's item view into one of three places. AdMob install and
 * content ads go into the matching AdMob wrapper. A CustomAdInfo goes into normalContainer with a
 * click action. In popup mode, any ad type becomes a preview that opens an AdPopupView when
 * clicked. The setters must run before load or showAd. destroy cancels the loader and frees the
 * ad.
 */
package com.bralerix.ad.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdInfo;
import com.bralerix.ad.AdLoader;
import com.bralerix.ad.config.CustomAdInfo;
import com.bralerix.ad.holder.AdViewHolder;
import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.listener.AdLoadListener;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.ad.store.StoreLinker;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.popup.PopupManager;
import com.bralerix.ui.PrimaryActivity;

public class NativeAdView extends FrameLayout implements AdLoadListener {

    protected View loadingView;

    protected ViewGroup loadingContainer;
    protected ViewGroup normalContainer;
    protected ViewGroup failedContainer;

    protected View failedView;

    protected ViewGroup adContainer;

    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * When false, a load result is stored and reported but not drawn until showAd is called.
     */
    private boolean showLoading = true;
    private AdLoader adLoader;
    private int adSource;
    private String adId;
    /**
     * Holds the last non-null ad, either loaded here or handed in by bindAd. It is cleared only by
     * releaseAd.
     */
    private Object adObject;
    /**
     * When true, every ad type is drawn as a clickable preview that opens the popup, instead of
     * its full binding.
     */
    private boolean showPopWindowView = false;

    private AdViewHolder adViewHolder;

    private AdPopupView popupView;

    private AdEventListener adListener;

    private AdViewListener adViewListener;

    /**
     * onAdClicked receives the adId field in popup mode, but the custom ad's action string for
     * custom ads.
     */
    public interface AdViewListener {

        void onAdLoaded(String adId);

        void onAdFailed(String adId);

        void onAdClicked(String adId);
    }

    public NativeAdView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Every constructor runs this. Each view gets its own AdLoader, which bindAd can replace.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.native_ad_view_layout, this);
        loadingContainer = (ViewGroup) findViewById(R.id.native_ad_view_loading);
        adContainer = (ViewGroup) findViewById(R.id.native_ad_view);
        failedContainer = (ViewGroup) findViewById(R.id.native_ad_view_failed);
        normalContainer = (ViewGroup) findViewById(R.id.ad_view_normal);
        installAdView = (NativeAppInstallAdView) findViewById(R.id.ad_view_admob_app);
        contentAdView = (NativeContentAdView) findViewById(R.id.ad_view_admob_content);
        adLoader = new AdLoader();
    }

    private void bindNativeAd(NativeAd nativeAd) {
        if (nativeAd == null || adViewHolder == null) {
            showFailedView();
            return;
        }

        View adView = adViewHolder.getItemView();
        if (adView == null) {
            showFailedView();
            return;
        }

        // If the ad is neither an install nor a content ad, the container is still made visible
        // but both wrappers stay hidden, so it shows empty.
        loadingContainer.setVisibility(GONE);
        failedContainer.setVisibility(GONE);
        adContainer.setVisibility(VISIBLE);

        // Remove from previous parent
        ViewGroup parent = (ViewGroup) adView.getParent();
        // A View can have only one parent, and addView on a child that still has one throws
        // IllegalStateException. Rebinding the same holder would hit this without the removal.
        if (parent != null) {
            parent.removeView(adView);
        }

        normalContainer.setVisibility(GONE);
        installAdView.setVisibility(GONE);
        contentAdView.setVisibility(GONE);

        if (nativeAd instanceof NativeAppInstallAd) {
            installAdView.setVisibility(VISIBLE);
            installAdView.removeAllViews();
            installAdView.addView(adView);
            // The holder's icon view serves as the icon here but as the logo for content ads
            // below. Asset views are assigned only when the holder provides them.
            if (adViewHolder.getIconView() != null) {
                installAdView.setIconView(adViewHolder.getIconView());
            }
            if (adViewHolder.getTitleView() != null) {
                installAdView.setHeadlineView(adViewHolder.getTitleView());
            }
            if (adViewHolder.getContentView() != null) {
                installAdView.setBodyView(adViewHolder.getContentView());
            }
            if (adViewHolder.getButtonView() != null) {
                installAdView.setCallToActionView(adViewHolder.getButtonView());
            }

            MediaView mediaView = adViewHolder.getMediaView();
            if (mediaView != null) {
                mediaView.setVisibility(VISIBLE);
                installAdView.setMediaView(mediaView);
            }
            // setNativeAd runs after all asset views are assigned to the wrapper.
            installAdView.setNativeAd(nativeAd);
        }
        if (nativeAd instanceof NativeContentAd) {
            contentAdView.setVisibility(VISIBLE);
            contentAdView.removeAllViews();
            contentAdView.addView(adView);
            if (adViewHolder.getIconView() != null) {
                contentAdView.setLogoView(adViewHolder.getIconView());
            }
            if (adViewHolder.getTitleView() != null) {
                contentAdView.setHeadlineView(adViewHolder.getTitleView());
            }
            if (adViewHolder.getContentView() != null) {
                contentAdView.setBodyView(adViewHolder.getContentView());
            }
            if (adViewHolder.getButtonView() != null) {
                contentAdView.setCallToActionView(adViewHolder.getButtonView());
            }

            MediaView mediaView = adViewHolder.getMediaView();
            if (mediaView != null) {
                mediaView.setVisibility(VISIBLE);
                contentAdView.setMediaView(mediaView);
            }
            contentAdView.setNativeAd(nativeAd);
        }

        // Hand the ad listener to the loader
        if (adLoader != null) {
            // The loader is given the current listener on each bind, so a listener set after load
            // still takes effect.
            adLoader.setListener(adListener);
        }

        AdInfo ad = new AdInfo(nativeAd);
        adViewHolder.bind(ad);
    }


    private void bindCustomAd(final CustomAdInfo customAdInfo) {
        if (customAdInfo == null || adViewHolder == null) {
            showFailedView();
            return;
        }

        final View adView = adViewHolder.getItemView();
        if (adView == null) {
            showFailedView();
            return;
        }

        loadingContainer.setVisibility(GONE);
        failedContainer.setVisibility(GONE);
        adContainer.setVisibility(VISIBLE);

        // Remove from previous parent
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }

        installAdView.setVisibility(GONE);
        contentAdView.setVisibility(GONE);
        normalContainer.setVisibility(VISIBLE);
        normalContainer.removeAllViews();

        // Unlike the other binders, this one binds the holder before adding its view to the
        // container.
        AdInfo ad = new AdInfo(customAdInfo);
        adViewHolder.bind(ad);
        normalContainer.addView(adView);

        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (customAdInfo.type) {
                    case 1: // open in Google Play
                        Intent intent = StoreLinker.buildMarketIntent(customAdInfo.action);
                        if (intent == null) {
                            intent = PrimaryActivity.createIntent(AppContext.getContext());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        AppContext.getContext().startActivity(intent);
                        break;
                    case 2: // open in a browser
                        StoreLinker.openInBrowser(AppContext.getContext(), customAdInfo.action);
                        break;
                }
                if (NativeAdView.this.adListener != null) {
                    // The click takes the user out of the app, with the action string as the id.
                    NativeAdView.this.adListener.onAdLeftApplication(customAdInfo.action);
                }
                if (NativeAdView.this.adViewListener != null) {
                    NativeAdView.this.adViewListener.onAdClicked(customAdInfo.action);
                }

                // log event
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("custom_ad_type", String.valueOf(customAdInfo.type));
                extra.putString("custom_ad_action", customAdInfo.action);
                RnnTrace.logEventDetailed(AppContext.getContext(), "layout_custom_ad", "item_click_custom_ad",
                        "item", extra);
            }
        });
    }

    private void bindPopupAd(final Object ad) {
        if (ad == null || adViewHolder == null) {
            showFailedView();
            return;
        }

        View adView = adViewHolder.getItemView();
        if (adView == null) {
            showFailedView();
            return;
        }
        loadingContainer.setVisibility(GONE);
        failedContainer.setVisibility(GONE);
        adContainer.setVisibility(VISIBLE);

        // Remove from previous parent
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }

        installAdView.setVisibility(GONE);
        contentAdView.setVisibility(GONE);

        normalContainer.setVisibility(VISIBLE);
        normalContainer.removeAllViews();
        normalContainer.addView(adView);
        AdInfo adInfo = new AdInfo(ad);
        adViewHolder.bind(adInfo);

        // A click opens the popup with the stored adObject and reports the adId field, not the
        // ad's own data.
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
                if (adViewListener != null) {
                    adViewListener.onAdClicked(adId);
                }
            }
        });
    }

    private void showLoadingView() {
        failedContainer.setVisibility(GONE);
        adContainer.setVisibility(GONE);
        // A view supplied by setLoadingHolder replaces the default ProgressBar. The parent check
        // below keeps repeated calls from adding it twice.
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
        }

        if (loadingView.getParent() == null) {
            loadingContainer.addView(loadingView);
        }
        loadingContainer.setVisibility(VISIBLE);
    }

    private void showFailedView() {
        loadingContainer.setVisibility(GONE);
        adContainer.setVisibility(GONE);
        // Only the default layout gets the button that opens a fixed link. A view supplied by
        // setFailedHolder is used as is.
        if (failedView == null) {
            failedView = LayoutInflater.from(getContext()).inflate(
                    R.layout.native_ad_empty_default, null);
            failedView.findViewById(R.id.native_ad_default_empty_button)
                    .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtils.openUrl(v.getContext(),
                            "https://social.example/appmaker");
                }
            });
        }
        if (failedView.getParent() == null) {
            failedContainer.addView(failedView);
        }
        failedContainer.setVisibility(VISIBLE);
    }

    private void showPopup() {
        // One AdPopupView is created lazily and reused. The popup is shown anchored on this view,
        // then given the same ad and loader so its inner view draws the ad in full.
        if (popupView == null) {
            popupView = new AdPopupView();
        }
        PopupManager.getInstance().showPopup(this, popupView);
        popupView.showAd(adObject, adLoader);
    }

    public void load() {
        loadAd(true);
    }

    /**
     * A null ad keeps the previously stored one. The caller's loader replaces this view's own
     * loader, so later load, cancel and listener calls go to the shared loader.
     */
    protected void bindAd(Object ad, AdLoader adLoader) {
        if (ad != null) {
            adObject = ad;
        }
        this.adLoader = adLoader;
        showAd();
    }

    @Override
    public void onAdLoaded(Object ad, String adId) {
        // A null ad is handled as a failure for the same adId.
        if (ad != null) {
            adObject = ad;
            if (adViewListener != null) {
                adViewListener.onAdLoaded(adId);
            }
            if (showLoading) {
                if (showPopWindowView) {
                    bindPopupAd(ad);
                } else {
                    // adObject was just set to ad, so these checks dispatch on the type of the
                    // loaded ad.
                    if (adObject instanceof NativeAd) {
                        bindNativeAd((NativeAd) ad);
                    }
                    if (adObject instanceof CustomAdInfo) {
                        bindCustomAd((CustomAdInfo) adObject);
                    }
                }
            }
        } else {
            onAdFailed(adId);
        }
    }

    @Override
    public void onAdFailed(String adId) {
        if (adViewListener != null) {
            adViewListener.onAdFailed(adId);
        }
        if (showLoading) {
            showFailedView();
        }
    }

    /**
     * adSource and adId keep their defaults (0 and null) unless their setters ran first. The
     * loader reports back to this view.
     */
    public void loadAd(boolean isLoading) {
        showLoading = isLoading;
        if (showLoading) {
            showLoadingView();
        }
        adLoader.load(adSource, adId, this);
    }

    public boolean hasAd() {
        return adObject != null;
    }

    /**
     * Draws the stored ad whatever showLoading was, which lets a silent preload be shown later.
     */
    public void showAd() {
        if (adObject == null) {
            showFailedView();
        } else {
            if (showPopWindowView) {
                bindPopupAd(adObject);
            } else {
                if (adObject instanceof NativeAd) {
                    bindNativeAd((NativeAd) adObject);
                }
                if (adObject instanceof CustomAdInfo) {
                    bindCustomAd((CustomAdInfo) adObject);
                }
            }
        }
    }

    public void destroy() {
        if (adLoader != null) {
            adLoader.cancel();
        }
        releaseAd();
    }

    /**
     * Only the AdMob ad types are destroyed; a custom ad is just dropped. After this call, showAd
     * shows the failed view.
     */
    public void releaseAd() {
        if (adObject instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) adObject).destroy();
        }
        if (adObject instanceof NativeContentAd) {
            ((NativeContentAd) adObject).destroy();
        }
        adObject = null;
    }

    public void setAdChoicesPlacement(int newPlacement) {
        adLoader.setRequestCount(newPlacement);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    /**
     * Every binder shows the failed view until a holder is set.
     */
    public void setAdViewHolder(AdViewHolder adHolder) {
        this.adViewHolder = adHolder;
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    public void setFailedHolder(View failedHolder) {
        failedView = failedHolder;
    }

    public void setLoadingHolder(View loadingHolder) {
        loadingView = loadingHolder;
    }

    public void setShowPopWindowView(boolean showPopWindowView) {
        this.showPopWindowView = showPopWindowView;
    }
}
