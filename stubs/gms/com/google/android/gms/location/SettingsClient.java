/*
 * Stand-in for com.google.android.gms.location.SettingsClient of Google Play services (a host
 * program on the device, absent here). The device settings satisfy a request when one of the
 * LocationManager providers serving it is enabled; otherwise the user is sent to the location
 * settings screen to turn one on.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        for (LocationRequest request : locationSettingsRequest.getLocationRequests()) {
            boolean satisfied = false;
            for (String provider : request.providers(locationManager)) {
                satisfied |= locationManager.isProviderEnabled(provider);
            }
            if (!satisfied) {
                // Resolving this opens the system location settings screen, where Play services
                // shows its own dialog to turn location on.
                return Tasks.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        "Location settings are not satisfied", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
