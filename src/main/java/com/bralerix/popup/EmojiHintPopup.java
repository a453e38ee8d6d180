/*
 * One-shot hint popup with a single close button, shown at the bottom centre of the anchor's
 * window; tapping close logs an event and dismisses it.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.log.RnnTrace;

public class EmojiHintPopup extends BasePopup implements View.OnClickListener {

    private View contentView;
    private static EmojiHintPopup instance;

    private EmojiHintPopup() {}

    /**
     * Creates a new instance on every call and replaces the stored one, so PopupManager, which
     * compares references, treats each call as a new popup and initializes it.
     */
    public static EmojiHintPopup getInstance() {
        instance = new EmojiHintPopup();
        return instance;
    }

    /**
     * Clears the static reference after the usual close and unregister.
     */
    @Override
    protected void dismissPopup() {
        super.dismissPopup();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    protected void initPopup(Context context) {
        createContentView(context);
        // Wraps its content. The transparent background and outside-touchable setting let a touch
        // outside close it, and it takes focus without needing the keyboard.
        popupWindow = new DismissablePopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    protected void showPopup(View anchorView) {
        // Also checks the anchor, so a direct call with null does nothing.
        if (popupWindow != null && !popupWindow.isShowing() && anchorView != null) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.emoji_hint_popup, null);
        contentView.findViewById(R.id.popup3_close).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is wired, so other ids are ignored.
        switch (view.getId()) {
            case R.id.popup3_close:
                RnnTrace.logEventSimple(view.getContext(), "emoji_popup_compatible_apology", "close", "item");
                dismissPopup();
                break;
            default:
        }
    }
}
