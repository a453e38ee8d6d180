/*
 * Provides the show and dismiss lifecycle shared by keyboard popups, where a subclass supplies a
 * layout id and fills its views through hooks. show() inflates the content view on first use, or
 * again when the re-inflation flag applies. It then hands the PopInfo to onData, attaches the view
 * to the given container and calls onShown. dismiss() detaches the view, after a hide animation if
 * one is set, and then calls onDismissed. A show while already showing does nothing, and dismiss
 * acts only while showing; hooks run in the order onPreInflate, onViewCreated, onData, onShown,
 * onDismissed.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.report.CoreManager;

public abstract class BasePopup implements KeyboardPop {
    /**
     * Inflated once and kept across shows, so view fields a subclass sets in onViewCreated stay
     * valid; it is replaced only when re-inflation applies.
     */
    protected View contentView;
    /**
     * Container from the most recent show call; inflateView also uses it as the layout-params
     * root.
     */
    protected ViewGroup parentView;
    private boolean isShowing = false;
    private boolean dismissable = true;
    private boolean interceptBack = true;
    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    public final void show(ViewGroup parentView, PopInfo data) {
        // Stored even when already showing, because inflateView reads it as the inflation root.
        this.parentView = parentView;
        if (!isShowing) {
            KeyboardView keyboardView = BoardManager.getKeyboardView();
            if (keyboardView != null) {
                keyboardView.hidePreviews();
            }
            // Outside the game keyboard, the feature flag forces a new inflation on every show; a
            // fresh view means onViewCreated runs again and rebinds subclass fields.
            if (contentView == null || FeatureFlags.REINFLATE_POPUP && !InputViewManager.getInstance().isGameKeyboard()) {
                inflateView(parentView.getContext());
            }
            // Runs after inflation but before the view is attached, so subclasses can fill views
            // they looked up in onViewCreated.
            onData(data);
            // A View can have only one parent, and addView throws if the reused view is still
            // attached elsewhere.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            this.parentView.addView(contentView);
            if (showAnimation != null) {
                contentView.clearAnimation();
                contentView.startAnimation(showAnimation);
            }
            // Set before onShown, so a subclass that queries isShowing() there sees true.
            isShowing = true;
            onShown(parentView, contentView, data);
            CoreManager.getInstance().incrementDialogShowCount();
        }
    }

    protected void onShown(ViewGroup parentView, View contentView, PopInfo data) {

    }

    @Override
    public final void dismiss(final Bundle data) {
        // Ignored unless showing and both a view and a container exist; in that case onDismissed
        // does not run either.
        if (isShowing && parentView != null && contentView != null) {
            if (hideAnimation != null) {
                contentView.clearAnimation();
                contentView.startAnimation(hideAnimation);
                // With a hide animation, the removal and onDismissed are posted for the
                // animation's duration, and isShowing stays true until then.
                long duration = hideAnimation.getDuration();
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissView();
                        BasePopup.this.onDismissed(data);
                    }
                }, duration);
            } else {
                dismissView();
                onDismissed(data);
            }
        }
    }

    private void dismissView() {
        contentView.clearAnimation();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        isShowing = false;
    }

    protected void onDismissed(Bundle data) {

    }

    /**
     * Uses parentView as the layout-params root without attaching to it, so it must run after show
     * has set parentView.
     */
    protected final void inflateView(Context context) {
        onPreInflate(context);
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        onViewCreated(context);
        if (FeatureFlags.APPLY_POPUP_PADDING && !InputViewManager.getInstance().isGameKeyboard()) {
            KeyboardPaddingUtils.applyPadding(AppContext.getContext(), contentView);
        }
    }

    protected void onPreInflate(Context context) {

    }

    protected void onViewCreated(Context context) {

    }

    protected abstract int getLayoutId();

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    @Override
    public boolean isInterceptBack() {
        return interceptBack;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public final boolean isShowing() {
        return isShowing;
    }

    /**
     * Consumes the back key by dismissing; the popup closes even when isDismissable is false.
     */
    @Override
    public boolean onBackPressed() {
        dismissPopup();
        return true;
    }

    /**
     * Only usable after inflation; before that contentView is null.
     */
    protected final View findView(int id) {
        return contentView.findViewById(id);
    }

    public final void dismissPopup() {
        dismiss(null);
    }
}
