/*
 * Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK is not served: it was shut down).
 * Holds the one started instance and starts its kits; reports stay on the device (logcat).
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;

    private final Kit[] kits;

    Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * The first instance wins and its kits are started; later calls return it unchanged.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
                for (Kit kit : fabric.kits) {
                    kit.onStart(fabric);
                }
            }
            return singleton;
        }
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
