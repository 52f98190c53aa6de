/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services (a host
 * program on the device, absent here): the entry points LocationTask and mapbox-android-core's
 * GoogleLocationEngine use. Both reach Android's LocationManager.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationApiImpl();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        // Each call gives a new client with its own callback map, so updates must be removed
        // through the client that requested them, while Play services matches the callback across
        // clients.
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /**
     * The listener's fixes come on the calling thread's looper, as with the real API.
     */
    private static final class FusedLocationApiImpl implements FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * The newest last-known fix among the enabled providers, or null when none has one.
         */
        @SuppressLint("MissingPermission")
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = locationManager(client);
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        @SuppressLint("MissingPermission")
        @Override
        public PendingResult requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            // Works whether or not the client is connected, where Play services throws
            // IllegalStateException for a client that is not connected yet.
            removeLocationUpdates(client, listener);
            LocationManager locationManager = locationManager(client);
            android.location.LocationListener androidListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            for (String provider : request.providers(locationManager)) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), androidListener, null);
            }
            listeners.put(listener, androidListener);
            return new PendingResult();
        }

        @Override
        public PendingResult removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener androidListener = listeners.remove(listener);
            if (androidListener != null) {
                locationManager(client).removeUpdates(androidListener);
            }
            return new PendingResult();
        }
    }
}
