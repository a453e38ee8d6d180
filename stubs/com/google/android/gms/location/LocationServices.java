/*
 * Stand-in for Play services' com.google.android.gms.location.LocationServices (Play services are
 * not served). The fused provider answers with the last location set on it, none at first.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private volatile Location lastLocation;

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            return lastLocation;
        }

        @Override
        public void setMockLocation(GoogleApiClient client, Location location) {
            lastLocation = location;
        }
    };

    private LocationServices() {
    }
}
