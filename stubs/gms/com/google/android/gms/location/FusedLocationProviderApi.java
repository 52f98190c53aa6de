/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services (a
 * host program on the device, absent here), with the calls mapbox-android-core's
 * GoogleLocationEngine makes through LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    PendingResult requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
