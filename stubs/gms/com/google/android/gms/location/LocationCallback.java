/*
 * Stand-in for com.google.android.gms.location.LocationCallback of Google Play services (a host
 * program on the device, absent here). Receives the fixes FusedLocationProviderClient delivers.
 */
package com.google.android.gms.location;

/**
 * Lacks the onLocationAvailability callback that Play services' class also offers.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
