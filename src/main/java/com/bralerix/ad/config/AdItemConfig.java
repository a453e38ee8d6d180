package com.bralerix.ad.config;

/**
 * How one ad placement is served, as AdManager reads it from the ad config.
 */
public class AdItemConfig {
    /**
     * The network: 1 for AdMob, 16 for the app's own ad server.
     */
    public int adSource;
    /**
     * 0 shows the ad as a preview that opens a popup, with the AdChoices mark in corner 0; any
     * other value shows it in place, with the mark in corner 1.
     */
    public int displayStyle;
    /**
     * The AdMob ad unit id of the placement.
     */
    public String adUnitId;
    /**
     * Whether AdManager loads an ad for the placement into AdCache ahead of its first showing.
     */
    public boolean preload;
}
