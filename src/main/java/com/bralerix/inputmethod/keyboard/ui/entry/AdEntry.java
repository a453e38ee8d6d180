/*
 * Links a toolbar image button to the URL in the current installed-APK theme's extra info.
 * updateModel stores the theme, sets the button image and attaches the click listener, which later
 * reads the stored theme.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;

/**
 * 广告入口
 */

public class AdEntry extends ModelEntry {

    /**
     * Set on each updateModel, and the click listener reads it, so updateModel must run before any
     * click.
     */
    private InstalledApkTheme installedTheme;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = installedTheme.getExtraInfo().url;
            // With no URL nothing happens, not even logging. With a URL the link opens only when
            // the title is empty, but the event is logged either way.
            if (!TextUtils.isEmpty(url)) {

                if(TextUtils.isEmpty(installedTheme.getExtraInfo().title)){
                    LinkUtils.openUrl(view.getContext(), url);
                }

                RnnTrace.logEvent(view.getContext(), "keyboard",
                        "extrend_button", "item",
                        EventTracker.newExtra().put("package_name", installedTheme.getName()).put("url", url).put("title", installedTheme.getExtraInfo().title));
            }
        }
    };

    @Override
    public void updateModel(EntryModel model) {
        // Requires the current theme to be an InstalledApkTheme, or the cast throws.
        installedTheme = (InstalledApkTheme) ThemeManager.getInstance().getCurrentTheme();
        final Drawable drawable = installedTheme.getExtraInfo().getDrawable("keyboard_toolbar_ad_image");
        // Without that drawable the button keeps the image it already has.
        if (drawable != null) {
            viewHelper.find(R.id.entry_image_button).setImage(drawable);
        }
        viewHelper.setClickListener(clickListener);
    }

}
