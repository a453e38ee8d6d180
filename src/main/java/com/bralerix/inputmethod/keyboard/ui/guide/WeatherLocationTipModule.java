/*
 * Shows a short location-service tip as a keyboard pop-up that closes itself 3.5 s after its view
 * is created. Pressing back closes it at once. Once the panel is resumed, the timed close is
 * cancelled.
 */
package com.bralerix.inputmethod.keyboard.ui.guide;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;

public class WeatherLocationTipModule extends Panel {
    /**
     * Created when the panel object is built, so it is bound to the looper of that thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask;

    @SuppressLint("StringFormatInvalid")
    @Override
    public View createView(ViewGroup container) {
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_weather_suggestion_location_service_tip,
                container, false);
        dismissTask = new Runnable() {
            @Override
            public void run() {
                BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
            }
        };
        // The timer starts when the view is created, not when it is shown.
        handler.postDelayed(dismissTask, 3500);
        return view;
    }

    @Override
    public boolean isVisible() {
        return view != null && view.isShown();
    }

    /**
     * Cancels the pending auto-close, so after a resume the tip stays until back is pressed or
     * BoardManager closes it some other way.
     */
    @Override public void onResume() {
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
        super.onResume();
    }

    @Override public boolean onBackPressed() {
        BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
        return true;
    }

}
