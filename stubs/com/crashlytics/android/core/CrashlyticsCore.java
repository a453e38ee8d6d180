/*
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore (the Fabric SDK is not served: it was
 * shut down). Carries the "disabled" switch of crash reporting.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
