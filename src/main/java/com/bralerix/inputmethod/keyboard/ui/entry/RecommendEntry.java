/*
 * Shows a recommendation image taken from RecommendationManager's current config and opens its
 * link when tapped. updateModel binds the click listener, sets visibility without recording an
 * impression and subscribes to events. Each KEYBOARD_START then fetches configs, reports pending
 * events and refreshes with an impression recorded. Display and click failures hide the entry and
 * are reported back to the manager, and destroy undoes the EventBus registration.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.recommend.RecommendationManager;
import com.bralerix.recommend.model.RecommendationConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendEntry extends ModelEntry {

    private ImageView entryImage;
    /**
     * Last image address requested; loadImage uses it to skip reloading an unchanged image.
     */
    private String imageUrl;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before the image has loaded do nothing.
            if (entryImage.getDrawable() != null) {
                RecommendationManager manager = RecommendationManager.getInstance();
                RecommendationConfig config = manager.getCurrentConfig();
                if (config != null) {
                    int type = config.redirectType;
                    Intent intent = new Intent();
                    String url = null;
                    // Type 1 opens browserUrl, and type 2 opens appIntent with the default and
                    // browsable categories. Any other type, or a missing address, returns without
                    // counting a click.
                    if (type == 1) {
                        url = config.browserUrl;
                    } else if (type == 2){
                        url = config.appIntent;
                    }
                    if (url == null) {
                        return;
                    }
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    if (type == 2) {
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    }
                    // NEW_TASK is required because the activity is started from the input method
                    // service rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        LatinIME.getInstance().startActivity(intent);
                        LatinIME.getInstance().hideWindow();
                        BoardManager.closeBoard(PanelType.BOARD_MENU);
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewHelper.setVisibility(View.GONE);
                        Toast.makeText(AppContext.getContext(), "Error", Toast.LENGTH_SHORT).show();
                        manager.markClickError();
                    }
                    // Counted after both a successful launch and a failed one.
                    manager.onClicked();
                }
            }
        }
    };

    private void loadImage() {
        final RecommendationManager manager = RecommendationManager.getInstance();
        RecommendationConfig config = manager.getCurrentConfig();
        // imageUrl is updated before loading, so a failed load of the same address is not retried
        // on later refreshes.
        if (config != null && !TextUtils.equals(imageUrl, config.imgUrl)) {
            imageUrl = config.imgUrl;
            Glide.with(entryImage.getContext()).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            viewHelper.setVisibility(View.GONE);
                            manager.markDisplayError();
                            // Returning false leaves the default handling of the result to the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(new GlideDrawableImageViewTarget(entryImage, 1));
        }
    }

    /**
     * upload controls whether the manager records a shown event. Only the KEYBOARD_START path
     * passes true, so binding the view alone records no impression.
     */
    private void refresh(boolean upload) {
        RecommendationManager manager = RecommendationManager.getInstance();
        if (manager.shouldShow()) {
            viewHelper.setVisibility(View.VISIBLE);
            loadImage();
            if (upload) {
                manager.onShown();
            }
        } else {
            viewHelper.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateModel(EntryModel model) {
        entryImage = viewHelper.find(R.id.entry_image_button).asImageView();
        viewHelper.setClickListener(clickListener);
        refresh(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage event) {
        if (event.action == ActionMessage.EventType.KEYBOARD_START) {
            RecommendationManager.getInstance().fetchConfigs(false);
            RecommendationManager.getInstance().reportEventsIfNeeded();
            refresh(true);
        }
    }

}
