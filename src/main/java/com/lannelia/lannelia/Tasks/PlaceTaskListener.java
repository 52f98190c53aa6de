/*
 * Success callbacks for PlaceTask's save and delete requests; the class only ever passes true.
 */
package com.lannelia.lannelia.Tasks;

import com.lannelia.lannelia.RoomDB.Place;

public interface PlaceTaskListener {
    void OnSavedPlace(boolean success);

    void OnDeleteSavedPlace(boolean success);

    void OnDeletePlace(boolean success, Place place);
}
