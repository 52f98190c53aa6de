/*
 * Callbacks from LocationTask, each a default no-op, so an implementer overrides only the events
 * it needs.
 */
package com.lannelia.lannelia.Tasks;

import android.location.Location;

import com.lannelia.lannelia.RoomDB.Place;

public interface LocationTaskListener {
    default void OnLocationChanged(Location location){}
    default void reversedAddress(Place place) {}
    default void onreverseFailed(String message){}
    default void geoAddress(Place place){}
    default void showProgress(){}
    default void hideProgress(){}

    default void getDistance(String distance){}

}
