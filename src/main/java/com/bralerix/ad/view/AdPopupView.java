/*
 * Builds a full-screen popup that holds a NativeAdView, renders an ad handed in by the caller, and
 * reports the ad's lifecycle to analytics. The views and window are created once, on the first
 * initPopup call while popupWindow is still null. showPopup then shows the window centred over an
 * anchor view. showAd passes the ad and loader to the inner NativeAdView. Because the popup
 * registers itself as that view's AdEventListener, its open, close, impression and click callbacks
 * arrive here, and a close dismisses the popup.
 */
package com.bralerix.ad.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdLoader;
import com.bralerix.ad.holder.MediaAdViewHolder;
import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.DismissablePopupWindow;

public class AdPopupView extends BasePopup implements AdEventListener {

    private Context context;

    private View popupView;
    private NativeAdView adView;

    @Override
    protected void initPopup(Context context) {
        this.context = context;
        // Later calls skip this block and only replace the stored context, so the popup keeps the
        // views inflated with the first context.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this.context).inflate(
                    R.layout.popup_ad_view_layout, null);
            adView = (NativeAdView) popupView.findViewById(R.id.ad_view);
            MediaAdViewHolder adHolder = new MediaAdViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.popup_ad_view_item, null, false));
            // Registering this popup as the listener lets the inner view's ad events reach the
            // callbacks below, including the dismiss in onAdClosed.
            adView.setAdViewHolder(adHolder);
            adView.setAdListener(this);
            AppCompatImageView closeView = (AppCompatImageView) popupView.findViewById(
                    R.id.ad_view_close);
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });

            // The size is read once, when the window is created, so a later change in display size
            // does not resize it.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            popupWindow = new DismissablePopupWindow(popupView,
                    displayMetrics.widthPixels, displayMetrics.heightPixels);

            // Focusable plus outside-touchable lets taps outside the window reach the
            // DismissablePopupWindow. The window also declares that it does not need the input
            // method.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setDismissListener(new DismissablePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @Override
    protected void showPopup(View view) {
        // Shows nothing before initPopup has built the window, and never shows the window twice.
        if (popupWindow == null || popupWindow.isShowing() || adView == null) {
            return;
        }
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    protected void showAd(Object ad, AdLoader adLoader) {
        // adView is null until initPopup runs, so an ad that arrives earlier closes the popup
        // instead of being bound.
        if (adView == null) {
            dismissPopup();
            return;
        }
        adView.bindAd(ad, adLoader);
    }

    @Override
    public void onAdOpened(String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", adId);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_open_ad_popup",
                bundle, 2);
    }

    @Override
    public void onAdClosed(String adId) {
        // The check avoids dismissing a popup that is already hidden when the close event arrives.
        if (isShowing()) {
            dismissPopup();
        }
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", adId);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_close_ad__popup",
                bundle, 2);
    }

    @Override
    public void onAdImpression(String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", adId);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_show_ad_popup",
                bundle, 2);
    }

    @Override
    public void onAdLeftApplication(String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", adId);
        AnalyticsReporter.getInstance().reportEventWithFlags("item_click_ad__popup",
                bundle, 2);
    }
}
