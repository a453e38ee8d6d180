/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is not served: it was shut
 * down). A kit is one part of the SDK that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {

    /**
     * Called once by Fabric.with, in the order the kits were given. A kit with nothing to set up
     * keeps this default.
     */
    protected void onStart(Fabric fabric) {
    }
}
