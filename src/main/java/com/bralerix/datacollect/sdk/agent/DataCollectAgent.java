package com.bralerix.datacollect.sdk.agent;

/**
 * The switches of the app's data collection. While enabled is off (anonymous mode) nothing is
 * recorded; allowNetwork says whether recorded data may be uploaded.
 */
public final class DataCollectAgent {
    public static volatile boolean enabled = true;
    public static volatile boolean allowNetwork = false;

    private DataCollectAgent() {
    }
}
