/*
 * Stand-in for com.google.android.gms.location.LocationRequest of Google Play services (a host
 * program on the device, absent here). How often and how precisely fixes are wanted, with the
 * fused provider's defaults; the priority picks the LocationManager providers that serve it.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private boolean explicitFastestInterval;
    private float smallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Unless a fastest interval was set, it follows as a sixth of the interval.
     */
    public LocationRequest setInterval(long millis) {
        // Takes negative values without a check, where Play services rejects them with
        // IllegalArgumentException.
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = millis / 6;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Any value is accepted, and in providers an unknown one is served like balanced power,
        // where Play services throws IllegalArgumentException for it.
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /**
     * High accuracy uses GPS and network, no power only the passive provider, the rest network;
     * providers the device lacks are left out.
     */
    List<String> providers(LocationManager locationManager) {
        List<String> providers;
        if (priority == PRIORITY_HIGH_ACCURACY) {
            providers = new ArrayList<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        } else if (priority == PRIORITY_NO_POWER) {
            providers = new ArrayList<>(Arrays.asList(LocationManager.PASSIVE_PROVIDER));
        } else {
            providers = new ArrayList<>(Arrays.asList(LocationManager.NETWORK_PROVIDER));
        }
        providers.retainAll(locationManager.getAllProviders());
        return providers;
    }
}
