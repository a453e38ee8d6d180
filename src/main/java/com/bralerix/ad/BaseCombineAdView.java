/*
 * Base frame layout for an ad slot that switches between three children found at inflate time: a
 * loading view, the ad container and a failed view. loadAd checks network connectivity first and
 * shows the failed view when offline; otherwise it asks the subclass to request an ad, and
 * subclasses also decide how ads are hidden. The listener and placement setters return this for
 * chaining. The attached flag follows window attachment so that subclasses can ignore results that
 * arrive after detach.
 */
package com.bralerix.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.ScreenUtils;

public abstract class BaseCombineAdView extends FrameLayout {

    protected View loadingView;
    protected ViewGroup adContainer;

    protected AdViewListener listener;
    protected int sourceType;
    protected int requestCount = 1;
    protected String placementId;
    protected View failedView;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow.
     */
    protected boolean attached = false;

    public BaseCombineAdView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCombineAdView(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCombineAdView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside this constructor, before subclass field initializers and before
        // onFinishInflate, so neither the child views nor subclass fields are set yet.
        init();
    }

    public void init() {

    }

    public BaseCombineAdView setListener(AdViewListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseCombineAdView setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public void hideAd() {
        setAdVisible(false);
    }

    protected abstract void setAdVisible(boolean visible);

    public void loadAd() {
        if (!ScreenUtils.isNetworkConnected(AppContext.getContext())) {
            showFailedView();
        } else {
            requestAdNow();
        }
    }

    protected abstract void requestAdNow();

    protected abstract void requestAd(boolean show);

    /**
     * Each child may be missing from the layout, so each is null-checked; the listener's
     * onAdFailed fires after the views have switched.
     */
    public void showFailedView() {
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(GONE);
        }
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    /**
     * Unlike showFailedView, this fires no listener callback.
     */
    public void showLoadingView() {
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids are looked up among this view's own children, and any id the layout lacks leaves
        // its field null.
        loadingView = findViewById(R.id.ad_view_loading);
        adContainer = (ViewGroup) findViewById(R.id.ad_view);
        failedView = findViewById(R.id.ad_view_failed);
    }
}
