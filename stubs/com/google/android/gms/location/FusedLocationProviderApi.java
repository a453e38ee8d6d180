/*
 * Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi (Play
 * services are not served). It answers with the last location set on it (setMockLocation), none
 * at first.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * The most recent known location, or null when there is none or the client is not connected.
     */
    Location getLastLocation(GoogleApiClient client);

    /**
     * The location that getLastLocation answers from now on.
     */
    void setMockLocation(GoogleApiClient client, Location location);
}
