/*
 * Looks up the device's last known location and reverse-geocodes it into an address line plus a
 * maps link, reporting through LocationCallback. connect builds and connects a GoogleApiClient
 * with this object as both listeners. onConnected checks permission, then a worker thread does the
 * lookup and posts the outcome to handler. Every path disconnects the client before calling back.
 */
package com.bralerix.helper2;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

public class LocationFetcher implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    private LocationCallback callback;
    private final Context context;
    private GoogleApiClient apiClient;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, which
     * must have one; posted callbacks run on that thread.
     */
    private Handler handler = new Handler();

    public LocationFetcher(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void connect() {
        // Must run before any connection callback, since they all use apiClient.
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fails only when neither fine nor coarse location is granted, and this failure is
        // reported directly on the calling thread rather than through handler.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            apiClient.disconnect();
            callback.onFailure();
        } else {
            // getLastLocation and getFromLocation can block, so the lookup runs on a new thread
            // and results come back through handler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                        // A null last location and a device without a geocoder both end in
                        // onFailure.
                        if (lastLocation != null && Geocoder.isPresent()) {
                            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                            final List<Address> addresses = geocoder
                                    .getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                            if (addresses == null || addresses.size() <= 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        apiClient.disconnect();
                                        callback.onFailure();
                                    }
                                });
                                return;
                            }
                            Address address = addresses.get(0);
                            // The result is the first address line, a newline, a maps link
                            // carrying latitude, longitude and zoom 15, and a trailing newline.
                            final String targetString = address.getAddressLine(0) + "\n" +
                                    "https://www.google.com/maps/@"
                                    + lastLocation.getLatitude() + ","
                                    + lastLocation.getLongitude() + ",15z\n";
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    apiClient.disconnect();
                                    callback.onAddress(targetString);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    apiClient.disconnect();
                                    callback.onFailure();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during the lookup, such as a geocoder I/O failure, also
                        // becomes onFailure on the handler thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                apiClient.disconnect();
                                callback.onFailure();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Posting through handler makes this failure arrive on the same thread as the worker's
        // outcomes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                apiClient.disconnect();
                callback.onFailure();
            }
        });
    }

    public interface LocationCallback {
        void onFailure();

        void onAddress(String address);
    }
}
