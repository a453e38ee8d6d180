/*
 * Shows an upgrade prompt (UpdateView) as a single-instance keyboard panel and logs an
 * "upgrade_hint" show event through RnnTrace each time the panel is shown.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.VivoUpgradeHelper;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.application.AppContext;
import com.bralerix.widget.UpdateView;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

public class UpgradeHintModule extends Panel {

    @Override
    public View createView(ViewGroup parent) {
        Context context = BoardManager.getContext();
        view = new UpdateView(context);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        AppUpgradeInfo info = VivoUpgradeHelper.getInstance().getUpgradeInfo();
        // When getUpgradeInfo returns null the event is still logged, with a null extra; otherwise
        // the extra carries the new version code as a string.
        EventTracker.Extra eventExtra = null;
        if(info != null){
            eventExtra = EventTracker.newExtra();
            eventExtra.putString("new_ver_code", String.valueOf(info.getNewVerCode()));
        }
        RnnTrace.logCompletionDetailed(AppContext.getContext(), "upgrade_hint", "show", "show",
                eventExtra);
    }

    @Override
    public boolean isVisible() {
        return view != null && view.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }
}
