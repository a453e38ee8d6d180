/*
 * Top-bar strip that lays out entry icons in left, right and center slots and can show one native
 * ad icon in the right slot. setEntries rebuilds the slots through EntryFactory and keeps each
 * binder so they can be destroyed on detach. The ad lifecycle runs in order: refreshAd loads when
 * enabled and no ad is held, the load callback stamps lastAdLoadTime, and updateVisibility shows
 * the ad only while it is younger than the refresh interval. Ad callbacks report analytics events
 * keyed by the ad platform.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.holder.IconViewHolder;
import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AdEntryView extends RelativeLayout implements AdEventListener {
    /**
     * One hour in milliseconds; an ad loaded earlier than this is dropped instead of shown.
     */
    private static long adRefreshInterval = 3600000;
    private boolean adEnabled;
    private IconViewHolder adHolder;
    private NativeAdView adView;
    private ImageView centerLogo;
    private List<EntryModel> entries;
    private List<EntryBinder> entryViews;
    private LinearLayout leftContainer;
    /**
     * Zero until the first load callback fires.
     */
    private long lastAdLoadTime;
    private LinearLayout rightContainer;

    public AdEntryView(Context context) {
        super(context);
        this.adEnabled = false;
        this.lastAdLoadTime = 0;
        init();
    }

    private void init() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.function_entry_view, this);
        this.leftContainer = (LinearLayout) findViewById(R.id.entry_left_container);
        this.rightContainer = (LinearLayout) findViewById(R.id.entry_right_container);
        this.centerLogo = (ImageView) findViewById(R.id.entry_center_logo);
        this.adView = new NativeAdView(context);
        // The holder's layout is inflated without a parent so NativeAdView can host it.
        this.adHolder = new IconViewHolder(LayoutInflater.from(context).inflate(R.layout.keyboard_top_icon_item, null, false));
        this.adView.setAdViewHolder(this.adHolder);
        this.adView.setAdListener(this);
        this.adView.setAdViewListener(new NativeAdView.AdViewListener() {
            @Override
            public void onAdLoaded(String platform) {
                AdEntryView.this.lastAdLoadTime = System.currentTimeMillis();
                Bundle params = new Bundle();
                params.putString("ad_id", platform);
                AnalyticsReporter.getInstance().reportEventWithFlags("item_load_ad_icon", params, 2);
            }

            @Override
            public void onAdFailed(String platform) {
                Bundle params = new Bundle();
                params.putString("ad_id", platform);
                AnalyticsReporter.getInstance().reportEventWithFlags("item_failure_ad_icon", params, 2);
            }

            @Override
            public void onAdClicked(String platform) {
                // After a click the icon is hidden and a new ad is requested right away.
                AdEntryView.this.adView.setVisibility(View.GONE);
                AdEntryView.this.adView.loadAd(false);
                Bundle params = new Bundle();
                params.putString("ad_id", platform);
                AnalyticsReporter.getInstance().reportEventWithFlags("item_click_icon_icon", params, 2);
            }
        });
        this.entryViews = new ArrayList();
    }

    /**
     * Consumes every touch so events on empty parts of the strip do not reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Containers are cleared on every call. A non-null list then adds its views to the emptied
     * containers.
     */
    private void refreshEntries() {
        if (this.entries != null) {
            this.leftContainer.removeAllViews();
            this.rightContainer.removeAllViews();
            // Caps how many views each side container may hold.
            int listSize = EntryFactory.getMaxEntryCount();
            this.adEnabled = AdManager.getInstance().isAdEnabled(getContext(), "top_bar_icon");
            if (this.adEnabled) {
                // The ad container is added before the entries, so it counts against the right
                // side's cap and appears first.
                this.rightContainer.addView(createAdContainer(getContext()));
            }
            for (EntryModel entry : this.entries) {
                View entryView;
                EntryBinder binder;
                // A center entry with no themed drawable only hides the logo and gets no binder.
                if (entry.entryPos() == EntryModel.EntryPos.POS_CENTER) {
                    Drawable drawable = ThemeManager.getInstance().getDrawable(entry.getThemeImageName());
                    if (drawable != null) {
                        this.centerLogo.setVisibility(View.VISIBLE);
                        this.centerLogo.setImageDrawable(drawable);
                        binder = EntryFactory.createBinder(this.centerLogo, entry);
                        this.entryViews.add(binder);
                    } else {
                        this.centerLogo.setVisibility(View.GONE);
                    }
                } else {
                    entryView = EntryFactory.createEntryView(entry, getContext());
                    binder = EntryFactory.createBinder(entryView, entry);
                    this.entryViews.add(binder);
                    if (entry.entryPos() == EntryModel.EntryPos.POS_LEFT) {
                        if (this.leftContainer.getChildCount() < listSize) {
                            this.leftContainer.addView(entryView);
                        }
                    } else if (this.rightContainer.getChildCount() < listSize) {
                        this.rightContainer.addView(entryView);
                    }
                }
            }
            return;
        }
        this.leftContainer.removeAllViews();
        this.rightContainer.removeAllViews();
    }

    private View createAdContainer(Context context) {
        Resources res = context.getResources();
        int suggestHeight = res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        int iconMinWidth = res.getDimensionPixelSize(R.dimen.function_entry_icon_size);
        RelativeLayout adContainer = new RelativeLayout(context);
        adContainer.setLayoutParams(new LayoutParams(iconMinWidth, suggestHeight));
        // A view can have only one parent, so the shared adView is detached from its previous
        // container before being added to the new one; otherwise addView would throw.
        if (this.adView.getParent() != null) {
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }
        adContainer.addView(this.adView);
        return adContainer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases every binder created by refreshEntries, including those whose views were
        // dropped by the cap.
        for (EntryBinder binder : this.entryViews) {
            binder.destroyAll();
        }
    }

    public void refreshAd() {
        this.adEnabled = AdManager.getInstance().isAdEnabled(getContext(), "top_bar_icon");
        // Loads only when ads are enabled and none is held, so repeated calls do not replace a
        // loaded ad.
        if (this.adEnabled && !this.adView.hasAd()) {
            int platform = AdManager.getInstance().getAdSource("top_bar_icon");
            String adId = AdManager.getInstance().getAdId(platform, "top_bar_icon");
            this.adView.setAdSource(platform);
            this.adView.setAdId(adId);
            this.adView.loadAd(false);
        }
    }

    @Override
    public void onAdImpression(String platform) {
        Bundle params = new Bundle();
        params.putString("ad_id", platform);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_show_ad_icon", params, 2);
    }

    @Override
    public void onAdLeftApplication(String platform) {
        Bundle params = new Bundle();
        params.putString("ad_id", platform);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_click_ad_icon", params, 2);
    }

    @Override
    public void onAdClosed(String platform) {
        this.adView.releaseAd();
        Bundle params = new Bundle();
        params.putString("ad_id", platform);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_close_ad_icon", params, 2);
    }

    @Override
    public void onAdOpened(String platform) {
        Bundle params = new Bundle();
        params.putString("ad_id", platform);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_open_ad_icon", params, 2);
    }

    public void setEntries(List<EntryModel> entries) {
        // Compares by reference, so a list modified in place and passed again does not trigger a
        // rebuild.
        if (this.entries != entries) {
            this.entries = entries;
            refreshEntries();
        }
    }

    /**
     * Reads adEnabled as last set by refreshEntries or refreshAd, so one of them must run first.
     */
    public void updateVisibility() {
        if (this.adEnabled) {
            AnalyticsReporter.getInstance().reportEvent("item_show_bar_icon", 2);
            AdItemConfig config = AdManager.getInstance().getAdItemConfig("top_bar_icon");
            // A missing config or displayStyle 0 uses the pop-window style with ad-choices
            // placement 0; any other style uses placement 1.
            if (config == null || config.displayStyle == 0) {
                this.adView.setShowPopWindowView(true);
                this.adView.setAdChoicesPlacement(0);
            } else {
                this.adView.setShowPopWindowView(false);
                this.adView.setAdChoicesPlacement(1);
            }
            this.adView.setVisibility(View.VISIBLE);
            if (!this.adView.hasAd()) {
                this.adView.setVisibility(View.GONE);
                return;
            } else if (System.currentTimeMillis() - this.lastAdLoadTime > adRefreshInterval) {
                this.adView.releaseAd();
                this.adView.setVisibility(View.GONE);
                return;
            } else {
                this.adView.showAd();
                return;
            }
        }
        this.adView.setVisibility(View.GONE);
    }
}
