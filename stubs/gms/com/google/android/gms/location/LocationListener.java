/*
 * Stand-in for com.google.android.gms.location.LocationListener of Google Play services (a host
 * program on the device, absent here), as mapbox-android-core's GoogleLocationEngine implements it.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
