/*
 * Thin wrapper over the platform LocationManager. findProvider prefers the network provider and
 * falls back to GPS, and the public methods use it to start updates or to report whether any
 * provider is enabled; removeUpdates stops updates for a listener.
 */
package com.bralerix.helper2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.bralerix.application.AppContext;

public class LocationHelper {
    private static String findProvider(LocationManager manager) {
        String provider = null;
        if (manager != null) {
            // The literal "network" is the same value as LocationManager.NETWORK_PROVIDER; null
            // comes back when neither provider is enabled.
            if (manager.isProviderEnabled("network")) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        return provider;
    }

    @SuppressLint("MissingPermission")
    public static void requestUpdates(Context context, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            String provider = findProvider(manager);
            // Nothing is requested when no provider is enabled or either permission is missing;
            // updates come at most every 3000 ms with no minimum distance.
            if (provider != null && hasLocationPermission()) {
                manager.requestLocationUpdates(provider, 3000, 0, listener);
            }
        }
    }

    public static boolean hasLocationPermission() {
        // Both permissions are required, unlike LocationFetcher, which accepts either one.
        return PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                && PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            String provider = findProvider(manager);
            return provider != null;
        }
        return false;
    }

    public static void removeUpdates(Context context, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(listener);
        }
    }
}
