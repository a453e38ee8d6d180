/*
 * Shows a full-width popup at the bottom of the anchor's window with a message and two buttons,
 * and leaves the text, the confirm action and a showing callback to subclasses. initPopup must run
 * first: it inflates the layout, routes both buttons to onClick and creates popupWindow, and
 * showPopup does nothing while popupWindow is null. showPopup and dismissPopup bracket each
 * showing with onShowingChanged(true) and onShowingChanged(false).
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.DismissablePopupWindow;
import com.bralerix.report.CoreManager;

/**
 * A question over the keyboard with OK and Cancel, as the input board's pops ask it. Both answers
 * close it; OK also does what the question offers.
 */
abstract class PromptWidget extends BasePopup implements View.OnClickListener {
    /**
     * Saved by initPopup so that onClick can pass it to onConfirm; it is null until initPopup
     * runs.
     */
    private Context context;

    protected abstract String getMessage(Context context);

    protected abstract void onConfirm(Context context);

    /**
     * Called when the prompt shows (true) and when it closes (false).
     */
    protected abstract void onShowingChanged(boolean showing);

    @Override
    protected void initPopup(Context context) {
        this.context = context;
        // With a null root, the layout's own root layout params are dropped, so the popup's size
        // comes from the window constructor below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_prompt, null);
        ((TextView) contentView.findViewById(R.id.prompt_text)).setText(getMessage(context));
        contentView.findViewById(R.id.prompt_ok).setOnClickListener(this);
        contentView.findViewById(R.id.prompt_cancel).setOnClickListener(this);
        popupWindow = new DismissablePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    protected void showPopup(View anchorView) {
        // The isShowing check limits the callback and the dialog count to one per showing when
        // showPopup is called again while the popup is open.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            onShowingChanged(true);
            CoreManager.getInstance().incrementDialogShowCount();
        }
    }

    @Override
    protected void dismissPopup() {
        // The window closes first, then subclasses hear false; this happens on every call, even
        // when nothing was showing.
        super.dismissPopup();
        onShowingChanged(false);
    }

    @Override
    public void onClick(View v) {
        // The context is read before dismissPopup so that onConfirm gets the one saved by
        // initPopup after the popup has already closed.
        Context clickContext = context;
        dismissPopup();
        if (v.getId() == R.id.prompt_ok) {
            onConfirm(clickContext);
        }
    }
}
