/*
 * Full-screen prompt offering to download a supported app. initPopup inflates the layout and wires
 * its clicks once per window; each showPopup fills in the item's icon, title and description, logs
 * a show event and displays the window. Every click reports to the listener, download or close,
 * and then dismisses the popup, which drops the window so that the next show rebuilds it.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.keyboard.SupportAppItem;

public class DownloadPopup extends BasePopup implements View.OnClickListener {

    public interface DownloadListener {
        void onDownloadClick(SupportAppItem item);
        void onCloseClick(SupportAppItem item);
    }

    private View rootView;
    LinearLayout background;
    AppCompatTextView cancelButton;
    AppCompatTextView downloadButton;
    AppCompatTextView titleText;
    AppCompatTextView contentText;
    AppCompatImageView iconImage;

    private SupportAppItem item;
    private DownloadListener listener;

    /**
     * The item and listener are fixed for the popup's lifetime; a null listener only skips the
     * callbacks.
     */
    public DownloadPopup(SupportAppItem item, DownloadListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected void initPopup(Context context) {
        // Guarded so that a second init while a window exists does not re-inflate; after
        // dismissPopup the window is null and gets rebuilt.
        if (popupWindow == null) {
            rootView = View.inflate(context, R.layout.view_download_from_play_store, null);
            background = rootView.findViewById(R.id.background);
            cancelButton = rootView.findViewById(R.id.cancel);
            downloadButton = rootView.findViewById(R.id.action_download);
            titleText = rootView.findViewById(R.id.title);
            contentText = rootView.findViewById(R.id.content);
            iconImage = rootView.findViewById(R.id.image);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Sized to the full display so that the background view covers the screen and taps
            // outside the card reach it.
            popupWindow = new DismissablePopupWindow(rootView, dm.widthPixels, dm.heightPixels);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // Touching outside dismisses only when the PopupWindow has a background drawable, so
            // an empty BitmapDrawable is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            cancelButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            background.setOnClickListener(this);
            popupWindow.setAnimationStyle(R.style.DialogAnimation);
        }
    }

    @Override
    protected void showPopup(View anchorView) {
        // Does nothing if init has not run or the window is already up.
        if (popupWindow != null && !popupWindow.isShowing()) {
            Glide.with(iconImage.getContext())
                    .load(item.icon)
                    .into(iconImage);
            titleText.setText(item.getTitle());
            contentText.setText(item.description);
            RnnTrace.logEventDetailed(rootView.getContext().getApplicationContext(),
                    "keyboard_sticker",
                    "download_popup",
                    "show",
                    EventTracker.newExtra().putString("tab", item.shortName));
            // Gravity 0 at offset 0,0 places the full-screen window at the top-left of the
            // anchor's window.
            popupWindow.showAtLocation(anchorView, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Any other view, the cancel button or the background, counts as a close.
        if (view == downloadButton) {
            if (listener != null) {
                listener.onDownloadClick(item);
            }
        } else  {
            if (listener != null) {
                listener.onCloseClick(item);
            }
        }
        // Dismisses after the listener call, so the listener runs while the popup is still
        // registered.
        dismissPopup();
    }
}
