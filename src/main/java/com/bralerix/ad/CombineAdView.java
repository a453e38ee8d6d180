/*
 * Requests Google native ads for a placement through AdManager and binds whichever kind arrives
 * into its matching native ad view. requestAd hides and releases any held ad, shows the loading
 * view and registers a callback; each callback acts only while the view is attached, and shows the
 * ad only when the request was made with show set. Showing copies the headline, body and icon URI
 * into fields, makes the ad view and its children visible and loads the icon with Glide. Only
 * after that are the child views registered with the native ad view and the ad handed to it.
 */
package com.bralerix.ad;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.helper2.Logger;

/**
 * Shows either an app-install or a content native ad in the matching ad view. At most one ad of
 * each kind is held, and hiding releases both.
 */
public class CombineAdView extends BaseCombineAdView {

    private NativeContentAd contentAd;
    private NativeContentAdView contentAdView;
    /**
     * Set by the load callbacks, then destroyed and cleared whenever the view is hidden.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeAppInstallAdView appInstallAdView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView ctaView;
    private ImageView iconView;
    private MediaView mediaView;
    /**
     * The child view fields are rebound from whichever ad view is shown, so after a show they
     * point into that kind's layout.
     */
    private ImageView adSymbolView;

    public CombineAdView(@NonNull Context context) {
        this(context, null);
    }

    public CombineAdView(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombineAdView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks the children up inside the given ad view rather than in this frame, so each ad kind's
     * layout supplies its own title, body, icon and button.
     */
    private void bindViews(@Nullable View view) {
        if (view != null) {
            iconView = (ImageView) view.findViewById(R.id.ad_icon);
            mediaView = (MediaView) view.findViewById(R.id.ad_image);
            // Any image the media view adds later is cropped to fill it.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent,
                                             View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent,
                                               View child) {

                }
            });
            titleView = (TextView) view.findViewById(R.id.ad_title);
            bodyView = (TextView) view.findViewById(R.id.ad_content);
            ctaView = (ImageView) view.findViewById(R.id.ad_button);
            adSymbolView = (ImageView) view.findViewById(R.id.ad_symbol_text_common);
        }
    }

    /**
     * Read from the current ad by showAppInstallAd or showContentAd just before showAd uses them.
     */
    private String headline;
    private String body;
    private Uri imageUri;

    private void showAd(@Nullable View view) {
        if (view != null) {
            bindViews(view);
            if (adContainer != null) {
                adContainer.setVisibility(VISIBLE);
            }
            view.setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (failedView != null) {
                failedView.setVisibility(View.GONE);
            }

            // Glide loads asynchronously and shows the placeholder colour meanwhile and on error;
            // with no URI the icon is removed from the layout.
            if (iconView != null) {
                if (imageUri != null) {
                    iconView.setVisibility(View.VISIBLE);
                    Glide.with(iconView.getContext())
                            .load(imageUri)
                            .centerCrop()
                            .crossFade()
                            .placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder)
                            .into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            if (titleView != null) {
                if (headline != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(headline);
                } else {
                    // Missing text hides a view with INVISIBLE, which keeps its space, while a
                    // missing icon uses GONE.
                    titleView.setVisibility(View.INVISIBLE);
                }

            }

            if (bodyView != null) {
                if (body != null) {
                    bodyView.setVisibility(View.VISIBLE);
                    bodyView.setText(body);
                } else {
                    bodyView.setVisibility(View.INVISIBLE);
                }
            }

            if (ctaView != null) {
                ctaView.setVisibility(VISIBLE);
            }
            if (adSymbolView != null) {
                adSymbolView.setVisibility(VISIBLE);
            }
            // onAdShown fires synchronously within showAd, once the views are visible.
            if (listener != null) {
                listener.onAdShown();
            }

            Logger.log("CombineAdView", "ad show, source: " + sourceType);
        }
    }

    private void showAppInstallAd() {
        if (appInstallAd != null && appInstallAdView != null) {
            headline = appInstallAd.getHeadline().toString();
            body = appInstallAd.getBody().toString();
            // Reset so that an icon URI left over from a previously shown ad isn't reused.
            imageUri = null;
            if (appInstallAd.getIcon() != null) {
                imageUri = appInstallAd.getIcon().getUri();
            }
            showAd(appInstallAdView);

            // The children are registered after showAd because showAd is what binds these fields
            // from appInstallAdView.
            if (iconView != null) {
                appInstallAdView.setIconView(iconView);
            }
            if (mediaView != null) {
                appInstallAdView.setMediaView(mediaView);
            }
            if (titleView != null) {
                appInstallAdView.setHeadlineView(titleView);
            }
            if (bodyView != null) {
                appInstallAdView.setBodyView(bodyView);
            }
            if (ctaView != null) {
                appInstallAdView.setCallToActionView(ctaView);
            }
            appInstallAdView.setNativeAd(appInstallAd);
        } else {
            // Without both the ad and its view, the failed view is shown, which also fires the
            // listener's onAdFailed.
            showFailedView();
        }
    }

    private void showContentAd() {
        if (contentAd != null && contentAdView != null) {
            headline = contentAd.getHeadline().toString();
            body = contentAd.getBody().toString();
            imageUri = null;
            if (contentAd.getLogo() != null) {
                imageUri = contentAd.getLogo().getUri();
            }
            showAd(contentAdView);
            if (iconView != null) {
                // The content ad registers the shared icon view as its logo, where the install ad
                // registers it as its icon.
                contentAdView.setLogoView(iconView);
            }
            if (mediaView != null) {
                contentAdView.setMediaView(mediaView);
            }
            if (titleView != null) {
                contentAdView.setHeadlineView(titleView);
            }
            if (bodyView != null) {
                contentAdView.setBodyView(bodyView);
            }
            if (ctaView != null) {
                contentAdView.setCallToActionView(ctaView);
            }
            contentAdView.setNativeAd(contentAd);
        } else {
            showFailedView();
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void setAdVisible(boolean visible) {
        // An ad view is shown only when visible is true and its own ad is held; otherwise it is
        // GONE.
        if (appInstallAdView != null) {
            if (!visible || appInstallAd == null) {
                appInstallAdView.setVisibility(View.GONE);
            } else {
                appInstallAdView.setVisibility(View.VISIBLE);
            }
        }

        if (contentAdView != null) {
            if (!visible || contentAd == null) {
                contentAdView.setVisibility(View.GONE);
            } else {
                contentAdView.setVisibility(View.VISIBLE);
            }
        }

        // Hiding releases and clears both held ads.
        if (!visible) {
            if (appInstallAd != null) {
                appInstallAd.destroy();
                appInstallAd = null;
            }
            if (contentAd != null) {
                contentAd.destroy();
                contentAd = null;
            }
        }
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    protected void requestAd(final boolean show) {
        // Releasing held ads first means an old ad is never kept alive alongside the new one.
        setAdVisible(false);
        showLoadingView();
        AdManager.getInstance().loadAd(placementId, requestCount, new NativeAdListener() {
            @Override
            public void onAdError(String placementId) {
                // failed
                if (attached && show) {
                    showFailedView();
                }
            }

            @Override
            public void onAppInstallAdLoaded(String placementId,
                                             NativeAppInstallAd ad) {
                // Results that arrive after detach are dropped, so the ad is neither stored nor
                // shown.
                if (attached) {
                    appInstallAd = ad;
                    if (appInstallAd != null && show) {
                        showAppInstallAd();
                    }
                }
            }

            @Override
            public void onContentAdLoaded(String placementId,
                                          NativeContentAd ad) {
                if (attached) {
                    contentAd = ad;
                    if (contentAd != null && show) {
                        showContentAd();
                    }
                }
            }

            @Override
            public void onAdFailed(String placementId) {
                // This callback doesn't show the failed view: it calls the listener's onAdReady
                // and makes visible any ad view whose ad is held.
                if (attached) {
                    if (listener != null) {
                        listener.onAdReady();
                    }
                    setAdVisible(true);
                }
            }
        });
    }

    @Override
    public void hideAd() {
        super.hideAd();
    }

    @Override
    protected void requestAdNow() {
        // The base loadAd calls this after its network check, so ads requested this way are shown
        // when they arrive.
        requestAd(true);
    }

    /**
     * Returns the failed view found at inflate time, which is null if the layout lacks it.
     */
    public View getAdFailedView() {
        return failedView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the base onFinishInflate, so the loading, container and failed views are
        // already bound.
        appInstallAdView = (NativeAppInstallAdView) findViewById(R.id.ad_view_admob_app);
        contentAdView = (NativeContentAdView) findViewById(R.id.ad_view_admob_content);
    }
}
