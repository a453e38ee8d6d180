/*
 * Stand-in for the OPPO system app-update (SAU) client helper of the vendor support library; the
 * tree imports it under a letter name. The library is not served and the SAU service it talks to
 * exists only in OPPO's system image, so on this host nothing supports SAU updates: no update is
 * reported and no upgrade dialog is given.
 */
package com.calvofen.support.sau;

import android.content.Context;

import com.calvofen.support.widget.SauUpgradeDialog;

public class SauUpdateHelper {
    public SauUpdateHelper(Context context) {
    }

    /**
     * Whether the system has the SAU update service: not on this host.
     */
    public boolean supportSauUpdate() {
        return false;
    }

    /**
     * Whether the SAU service knows a newer version of this app: it has none to know of here.
     */
    public boolean hasUpdate(Context context) {
        return supportSauUpdate();
    }

    /**
     * The SAU service's dialog offering the update, or null when there is no update.
     */
    public SauUpgradeDialog getUpgradeDialog(Context context) {
        return null;
    }
}
