/*
 * Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (the Fabric SDK is not served: it was
 * shut down). The native crash kit: this stand-in installs no native handler, so starting it
 * changes nothing.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
