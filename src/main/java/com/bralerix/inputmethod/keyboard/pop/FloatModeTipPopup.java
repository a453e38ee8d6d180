/*
 * Shows a tip with one OK button, and the user must tap it to close the tip because the popup
 * marks itself not dismissable. Showing records the time and sets a preference flag that the tip
 * was shown. A dismissal within 300 ms of showing removes that flag and resets the shared last-pop
 * time.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;

public class FloatModeTipPopup extends BasePopup implements View.OnClickListener {

    /**
     * Set on each show, so onDismissed runs its check once per display.
     */
    private boolean isShown = false;
    /**
     * Wall-clock time of the latest show, compared against the clock in onDismissed.
     */
    private long showTime;

    @Override
    public void onData(PopInfo data) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_float_mode_tip;
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        setDismissable(false);
    }

    @Override
    protected void onShown(ViewGroup parentView, View contentView, PopInfo data) {
        super.onShown(parentView, contentView, data);
        isShown = true;
        showTime = System.currentTimeMillis();
        Logger.d("FloatModeTipPop onShow");
        PrefUtils.putBoolean(AppContext.getContext(), "pref_float_mode_tip_is_shown", true);
    }

    @Override
    protected void onDismissed(Bundle data) {
        super.onDismissed(data);
        if (isShown) {
            // Cleared first, so a second dismissal of the same show skips this block. Example:
            // shown at 1000 ms and dismissed at 1250 ms gives 250, under 300, so the flag is
            // removed; dismissed at 1400 ms, it is kept.
            isShown = false;
            // dismissed almost right away: forget that the tip was shown
            if (System.currentTimeMillis() - showTime < 300) {
                // Resetting sLastPopTime as well as removing the flag lets the tip come back as if
                // it had never appeared.
                KeyboardPanelController.sLastPopTime = 0;
                if (AppContext.getContext() != null) {
                    PrefUtils.remove(AppContext.getContext(), "pref_float_mode_tip_is_shown");
                    Logger.d("FloatModeTipPop onDismiss remove sp");
                }
            }
            Logger.d("FloatModeTipPop onDismiss");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button has this listener, so any other id is ignored.
        if (v.getId() == R.id.btn_ok) {
            dismissPopup();
        }
    }
}
