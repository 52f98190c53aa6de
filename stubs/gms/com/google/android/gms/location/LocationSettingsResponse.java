/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse of Google Play services (a
 * host program on the device, absent here). The answer of a settings check that passed; the app
 * reads nothing from it.
 */
package com.google.android.gms.location;

/**
 * Lacks the getLocationSettingsStates accessor of Play services' class.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
