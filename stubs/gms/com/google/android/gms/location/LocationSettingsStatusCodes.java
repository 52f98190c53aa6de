/*
 * Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes of Google Play services
 * (a host program on the device, absent here).
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /**
     * The settings can be fixed by the user, through ResolvableApiException.
     */
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
