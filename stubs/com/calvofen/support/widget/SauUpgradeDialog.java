/*
 * Stand-in for the OPPO system app-update (SAU) dialog wrapper of the vendor support library; the
 * tree imports it under a letter name. It wraps the Dialog the SAU service builds.
 */
package com.calvofen.support.widget;

import android.app.Dialog;

public class SauUpgradeDialog {
    private final Dialog dialog;

    public SauUpgradeDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }
}
