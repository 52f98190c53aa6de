/*
 * Receives the places list parsed by PlaceLoadTask, on the main thread.
 */
package com.lannelia.lannelia.Tasks;

import com.lannelia.lannelia.RoomDB.Place;

import java.util.ArrayList;

public interface PlaceLoadListener {
    void onplaceLoaded(ArrayList<Place> places);
}
