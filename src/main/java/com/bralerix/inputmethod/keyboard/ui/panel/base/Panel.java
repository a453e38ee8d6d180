package com.bralerix.inputmethod.keyboard.ui.panel.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for keyboard panels. Subclasses must implement createView and isVisible; every callback
 * defaults to doing nothing.
 */
public abstract class Panel {
    public enum InstanceMode {
        /**
         * Every time a Panel is requested, the same instance of Panel is returned.
         */
        SINGLEINSTANCE,

        /**
         * Every time a Panel is requested, a new instance of Panel is created.
         */
        STANDARD,
    }

    public enum Placement {
        BOARD, EXTRA, POPUP
    }

    /**
     * Filled by subclasses in createView; stays null until then.
     */
    public View view;

    /**
     * @return new OR cached view.
     */
    public abstract View createView(ViewGroup parent);

    public void onShow() {
    }

    public void onShowWithIntent(Intent intent) {
    }

    /**
     * callback called when panel will be hidden.
     */
    public void onHide() {
    }

    /**
     * callback called when panel will be hidden with an intent.
     */
    public void onHideWithIntent(Intent intent) {
    }

    public abstract boolean isVisible();

    public InstanceMode getInstanceMode() {
        // By default each request gets a new instance; SINGLEINSTANCE panels override this.
        return InstanceMode.STANDARD;
    }

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {
    }

    /**
     * By default the back press is not consumed.
     */
    public boolean onBackPressed(){ return false;}
}
