/*
 * Holds the two listener slots shared by all loaders. Subclasses read them in load() and in its
 * callbacks, so whatever is set at the time decides where results and events go.
 */
package com.bralerix.ad.loader;

import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.listener.AdLoadListener;

public abstract class BaseAdLoader {
    protected AdLoadListener adLoadListener;
    protected AdEventListener adEventListener;

    public abstract void load();

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }
}
