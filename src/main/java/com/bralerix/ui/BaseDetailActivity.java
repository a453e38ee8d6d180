/*
 * Base screen for one downloadable item: it builds the shared layout, and subclasses fill it
 * through bindDetail or bindItem. onCreate reads the launch source and finds the views, and
 * onPostCreate slides the info panel up. onStart reports a content-view event and preloads an
 * interstitial when its slot is enabled, onResume logs a show trace, and onDestroy releases that
 * interstitial. The back button and the system back key both slide the panel down before
 * finishing. Subclasses supply onClick, content loading, the page name for traces, and whether the
 * designer row and preview image appear.
 */
package com.bralerix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.holder.BannerNativeViewHolder;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.manager.InterstitialManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SwipeBackLayout;
import com.bralerix.widget.transform.CropCircleTransformation;

public abstract class BaseDetailActivity<T> extends BaseActivity implements View.OnClickListener {
    /**
     * Launch source from the key_source extra. It is never empty after onCreate, where a missing
     * or empty value becomes unknown.
     */
    protected String source;
    /**
     * Value of key_push, 0 when absent. It is only sent in the show trace, and only when source is
     * notify.
     */
    protected int pushType;

    protected AppCompatButton downloadButton;

    protected RatioImageView previewImage;
    protected View designerLayout;
    protected AppCompatImageView avatarImage;
    protected AppCompatTextView authorText;
    protected String pkgName;
    /**
     * Set by bindDetail or bindItem and sent as n in the show trace. It is still null if onResume
     * runs before either has bound.
     */
    protected String itemName;

    private View container;
    private View infoLayout;
    private CoordinatorLayout rootLayout;
    /**
     * Recomputed on every onStart; onDestroy reads the last value to decide whether to destroy the
     * interstitial.
     */
    private boolean hasInterstitial = false;

    /**
     * Built on the first onStart and reused after that; a subclass that assigns it earlier keeps
     * its own bundle. It is null before the first onStart, and logAddToWishlist passes it as is.
     */
    protected Bundle eventParams;

    /**
     * Called from onPostCreate so the panel animates in once the layout is in place.
     */
    private synchronized void slideInInfo() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        infoLayout.startAnimation(anim);
    }

    /**
     * Does nothing unless the detail_native slot is enabled. Otherwise the ad view is made visible
     * and given a loading view and a fallback view. The fallback and its button both open the
     * market page for a fixed package. The ad id is looked up from the slot's configured source
     * before load starts.
     */
    private void loadNativeAd() {
        if (AdManager.getInstance().isAdEnabled(this, "detail_native")) {

            final AdItemConfig config = AdManager.getInstance().getAdItemConfig("detail_native");
            View errorView = View.inflate(this, R.layout.view_ad_empty_small, null);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtils.openMarket(v.getContext(), "com.xinmei365.font");
                }
            });
            errorView.findViewById(R.id.ad_button_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtils.openMarket(v.getContext(), "com.xinmei365.font");
                }
            });

            View loadingView = View.inflate(this, R.layout.banner_native_loading, null);

            NativeAdView adView = (NativeAdView) findViewById(R.id.detail_native_ad);
            adView.setVisibility(View.VISIBLE);
            adView.setAdViewHolder(new BannerNativeViewHolder(this));
            adView.setFailedHolder(errorView);
            adView.setLoadingHolder(loadingView);
            adView.setAdChoicesPlacement(0);
            adView.setAdSource(config.adSource);
            adView.setAdId(AdManager.getInstance().getAdId(config.adSource,
                    "detail_native"));
            adView.load();
        }
    }

    /**
     * A null item leaves the view untouched. An installed package disables the button and marks it
     * as downloaded; a missing one enables it with the primary style. Calling it again after an
     * install or uninstall refreshes the state.
     */
    protected synchronized void bindItem(Context context, Item item) {
        if (item != null) {
            itemName = item.name;
            if (PackageUtils.isPackageInstalled(context, item.pkgName)) {
                downloadButton.setEnabled(false);
                downloadButton.setText(R.string.group_name_down);
                downloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
            }
            else {
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.download);
                downloadButton.setBackgroundResource(R.drawable.btn_primary_background);
            }
        }
    }

    /**
     * Unlike bindItem, this takes the fields directly and also loads images. The preview is
     * center-cropped with source caching, and the avatar is center-cropped and then cut to a
     * circle. Both show the placeholder colour while loading. The designer part is skipped when
     * designer is null, yet the row stays visible if showsDesigner is true.
     */
    protected void bindDetail(Context context, String name, String imageUrl, String pkg, Designer designer) {
        itemName = name;

        if (showsPreview()) {
            Glide.with(this).load(imageUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(previewImage);
        }

        if (showsDesigner() && designer != null) {
            authorText.setText(getString(R.string.theme_designer_name, designer.name));
            Glide.with(this).load(designer.icon).asBitmap()
                    .placeholder(R.color.image_place_holder).centerCrop()
                    .transform(new Transformation[]{new CropCircleTransformation(this)})
                    .into(avatarImage);
        }

        // Same button states as bindItem, keyed on pkg.
        if (PackageUtils.isPackageInstalled(context, pkg)) {
            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.group_name_down);
            downloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        }
        else {
            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.download);
            downloadButton.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    protected abstract void loadContent(String name);

    /**
     * Every finish fades in the screen underneath and plays no exit animation for this one. On the
     * back paths the panel has already slid out by then.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Finishing waits for the animation's end callback, so the panel is off screen before finish
     * runs.
     */
    synchronized void slideOutAndFinish() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        infoLayout.startAnimation(anim);
    }

    protected abstract boolean showsDesigner();

    protected abstract String getPageName();

    @Override
    public void onBackPressed() {
        slideOutAndFinish();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.activity_base_category_item_detail);

        source = getIntent().getStringExtra("key_source");
        pushType = getIntent().getIntExtra("key_push", 0);
        // Covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }

        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);

        SwipeBackLayout contentLayout = (SwipeBackLayout) findViewById(R.id.layout_main);
        container = findViewById(R.id.container);
        infoLayout = findViewById(R.id.layout_info);

        View backButton = findViewById(R.id.btn_back);
        previewImage = (RatioImageView) findViewById(R.id.image_preview);
        // Hidden from the start when the subclass turns previews off; bindDetail then skips
        // loading into it.
        previewImage.setVisibility(showsPreview() ? View.VISIBLE : View.GONE);
        designerLayout = findViewById(R.id.layout_designer);
        avatarImage = (AppCompatImageView) findViewById(R.id.image_avatar);
        authorText = (AppCompatTextView) findViewById(R.id.text_author);

        downloadButton = (AppCompatButton) findViewById(R.id.button_download);

        contentLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        // The activity is the listener, but this class does not define onClick, so each concrete
        // subclass must handle the download tap.
        downloadButton.setOnClickListener(this);

        if (showsDesigner()) {
            designerLayout.setVisibility(View.VISIBLE);
        }
        else {
            designerLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutAndFinish();
            }
        });

        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same slot lookup as onStart, so the id matches the one loaded there.
        if(hasInterstitial) {
            int interstitialPriority = AdManager.getInstance().getAdSource("detail_interstitial");
            String adId = AdManager.getInstance().getAdId(interstitialPriority, "detail_interstitial");
            InterstitialManager.getInstance().destroy(adId);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slideInInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("from", source);
        extra.putString("n", itemName);
        // Case-insensitive match. push_id carries pushType as text, so 3 becomes "3".
        if ("notify".equalsIgnoreCase(source)) {
            extra.putString("push_id", String.valueOf(pushType));
        }
        RnnTrace.logCompletion(this,
                getPageName(),
                "show",
                "item", extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content type and id come from the inherited getContentType and getContentId.
        if (eventParams == null) {
            eventParams = new Bundle();
            eventParams.putString("fb_content_type", getContentType());
            eventParams.putString("fb_content_id", getContentId());
        }

        // Sent on every start, so coming back to this screen reports another content view.
        AnalyticsReporter.getInstance().reportEventWithFlags("fb_mobile_content_view",
                eventParams,
                2);
        // The slot's state can change between starts, and the value read here also governs the
        // destroy in onDestroy.
        hasInterstitial = AdManager.getInstance().isAdEnabled(this, "detail_interstitial");
        if (hasInterstitial) {
            int interstitialPriority = AdManager.getInstance().getAdSource("detail_interstitial");
            String adId = AdManager.getInstance().getAdId(interstitialPriority, "detail_interstitial");
            InterstitialManager.getInstance().load(adId);
        }
    }

    /**
     * Subclasses override this to drop the preview image; onCreate and bindDetail both check it.
     */
    protected boolean showsPreview() {
        return true;
    }

    /**
     * Reuses the content type and id bundle built in onStart for the wishlist event.
     */
    protected void logAddToWishlist() {
        AnalyticsReporter.getInstance().reportEventWithFlags("fb_mobile_add_to_wishlist",
                eventParams,
                2);
    }
}
