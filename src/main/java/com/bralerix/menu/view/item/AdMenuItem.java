/*
 * Menu item that shows a native ad in place of a normal icon and title. createView builds a
 * NativeAdView around three copies of the same scaled item layout, one as the ad holder, one shown
 * while loading and one shown on failure, and wires listeners that swap icons and report analytics
 * events. The ad is only attached and loaded in attachAdView, which refreshRedPoint calls, so
 * createView must run first; onDetach destroys the ad view and empties the container. The loading
 * icon wobbles with a repeating rotation until the ad loads or fails.
 */
package com.bralerix.menu.view.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.holder.IconTitleViewHolder;
import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.keyboardtheme.ThemeManager;

public class AdMenuItem extends BaseMenuItem2 {
    /**
     * Built in initAnimations during createView; startLoadingAnimation uses it, so createView must
     * have run before attachAdView.
     */
    private RotateAnimation rotateAnimation;
    private Animation showAnimation;
    private TextView failedTitle;
    private ImageView failedIcon;
    private NativeAdView adView;
    private View failedView;
    /**
     * Kept so the failed icon can be tinted later in showFailedState.
     */
    private int themeColor;
    private View loadingView;
    private TextView loadingTitle;
    private ImageView loadingIcon;

    @Override
    View createLayout(Context context, float scale) {
        RelativeLayout rootview = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.keyboard_menu_item, null);
        AppCompatImageView icon = rootview.findViewById(R.id.ad_icon);
        int itemIconSize = DimenUtils.dpToPx(context, scale(iconSize, scale));
        ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = itemIconSize;
        iconParams.height = itemIconSize;
        iconParams.bottomMargin = scale(DimenUtils.dpToPx(context, 3.0F), scale);
        iconParams.topMargin = scale(DimenUtils.dpToPx(context, 7.0F), scale);
        iconParams.leftMargin = scale(DimenUtils.dpToPx(context, 15.0F), scale);
        iconParams.rightMargin = scale(DimenUtils.dpToPx(context, 15.0F), scale);
        icon.setLayoutParams(iconParams);
        AppCompatTextView itemTitle = rootview.findViewById(R.id.ad_title_text);
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale(textSize, scale));
        return rootview;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Builds its own tree instead of the base layout: rootView is an empty FrameLayout that
        // attachAdView later fills with adView.
        scale = getScale(inflater.getContext());
        rootView = new FrameLayout(inflater.getContext());
        adView = new NativeAdView(inflater.getContext());
        View holder = createLayout(inflater.getContext(), scale);
        final IconTitleViewHolder viewHolder = new IconTitleViewHolder(holder);
        adView.setAdViewHolder(viewHolder);
        // Source and ad id are both looked up for the "menu" placement, the id depending on the
        // chosen source.
        int source = AdManager.getInstance().getAdSource("menu");
        adView.setAdSource(source);
        adView.setAdId(AdManager.getInstance().getAdId(source, "menu"));
        adView.setAdViewListener(new NativeAdView.AdViewListener() {
            @Override
            public void onAdLoaded(String source) {
                // On load the ad is shown and the loading icon switches to the background image
                // with the show animation; every callback reports its event with the ad source as
                // ad_id and flag value 2.
                adView.showAd();
                showLoadedAd();
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_load_ad_menu", bundle, 2);
            }

            @Override
            public void onAdFailed(String source) {
                // On failure the wobble stops and the failed holder shows the item's own icon,
                // tinted like the other menu icons.
                stopLoadingAnimation();
                showFailedState();
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_failure_ad_menu", bundle, 2);
            }

            @Override
            public void onAdClicked(String source) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_click_icon_menu", bundle, 2);
            }
        });
        adView.setAdListener(new AdEventListener() {
            @Override
            public void onAdOpened(String source) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_open_ad_menu", bundle, 2);
            }

            @Override
            public void onAdClosed(String source) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_close_ad_menu", bundle, 2);
            }

            @Override
            public void onAdImpression(String source) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_show_ad_menu", bundle, 2);
            }

            @Override
            public void onAdLeftApplication(String source) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", source);
                AnalyticsReporter.getInstance().reportEventWithFlags(
                        "item_click_ad_menu", bundle, 2);
            }
        });
        AdItemConfig itemConfig = AdManager.getInstance().getAdItemConfig("menu");
        // A missing config or displayStyle 0 keeps the pop window view and AdChoices placement 0;
        // any other style turns the pop window off and uses placement 1.
        if (itemConfig != null && itemConfig.displayStyle != 0) {
            adView.setShowPopWindowView(false);
            adView.setAdChoicesPlacement(1);
        } else {
            adView.setShowPopWindowView(true);
            adView.setAdChoicesPlacement(0);
        }
        // The failed and loading holders reuse the same layout with emoji_keyboard_ad_front
        // hidden, and show the item's own title in the theme color.
        failedView = createLayout(inflater.getContext(), scale);
        failedIcon = failedView.findViewById(R.id.ad_icon);
        failedTitle = failedView.findViewById(R.id.ad_title_text);
        failedView.findViewById(R.id.emoji_keyboard_ad_front).setVisibility(View.GONE);
        adView.setFailedHolder(failedView);

        loadingView = createLayout(inflater.getContext(), scale);
        loadingIcon = loadingView.findViewById(R.id.ad_icon);
        loadingTitle = loadingView.findViewById(R.id.ad_title_text);
        loadingView.findViewById(R.id.emoji_keyboard_ad_front).setVisibility(View.GONE); // 去掉前置广告
        adView.setLoadingHolder(loadingView);

        themeColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        if (failedTitle != null) {
            failedTitle.setText(title);
            failedTitle.setTextColor(themeColor);
        }
        if (loadingTitle != null) {
            loadingTitle.setText(title);
            loadingTitle.setTextColor(themeColor);
        }
        // The ad holder's title gets the same theme color as the two fallback titles.
        if (viewHolder.getTitleView() != null) {
            viewHolder.getTitleView().setTextColor(themeColor);
        }
        // The loading icon starts as menu_ad_loading1; startLoadingAnimation then rotates it.
        loadingIcon.setImageResource(R.drawable.menu_ad_loading1);
        initAnimations();
        showAnimation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.menu_ad_show_adim);
        return rootView;
    }

    @Override
    public void refreshRedPoint() {
        super.refreshRedPoint();
        attachAdView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }

    private void release() {
        // The ad view is destroyed before the container is emptied, and the wobble is stopped
        // last.
        if (adView != null) {
            adView.destroy();
        }
        if (rootView != null) {
            ((ViewGroup) rootView).removeAllViews();
        }
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
    }

    private void startLoadingAnimation() {
        if (loadingIcon != null) {
            // Clearing first restarts the wobble from the beginning on each attach.
            loadingIcon.clearAnimation();
            loadingIcon.setBackground(null);
            loadingIcon.startAnimation(rotateAnimation);
        }
    }

    private void showLoadedAd() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            // Swaps the loading graphic for the background image and drops any tint before the
            // show animation plays.
            loadingIcon.setImageResource(R.drawable.menu_ad_background);
            loadingIcon.setColorFilter(null);
            loadingIcon.startAnimation(showAnimation);
        }
    }

    private void showFailedState() {
        if (failedIcon != null) {
            failedIcon.setImageResource(iconResource);
            failedIcon.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void initAnimations() {
        // Rotates between -20 and 20 degrees around a point at half the width and 60% of the
        // height; each sweep takes 50 ms, REVERSE with infinite repeats (-1) swings it back and
        // forth, and the first swing waits a 50 ms offset.
        rotateAnimation = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.6f);
        rotateAnimation.setDuration(50);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
        rotateAnimation.setStartOffset(50);
    }

    /**
     * Synchronized on this item, and does nothing until createView has set rootView and adView.
     * The ad view is removed from any earlier parent first, since Android throws when adding a
     * view that already has a parent; then the wobble starts and load is called, so every call
     * requests a new ad.
     */
    public synchronized void attachAdView() {
        if (rootView != null && adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            ((ViewGroup) rootView).addView(adView);
            startLoadingAnimation();
            adView.load();
        }
    }

    /**
     * buildAdItem copies only the title, icon resource and click listener, so description,
     * visibility checker and red dot settings on the builder are not applied to ad items.
     */
    public static class AdMenuItemBuilder extends MenuItemBuilder {
        public AdMenuItem buildAdItem() {
            AdMenuItem menuItem = new AdMenuItem();
            menuItem.setTitle(title);
            menuItem.setIconResource(iconResource);
            menuItem.setClickListener(clickListener);
            return menuItem;
        }

        @Override
        public BaseMenuItem2 build() {
            return buildAdItem();
        }
    }
}
