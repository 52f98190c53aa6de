/*
 * Declares Room queries over the Place table, and Room generates their bodies. The LiveData
 * queries run off the main thread and emit again whenever the table changes. getPlacesByType and
 * the writes run on the calling thread, which AppDatabase allows even on the main thread.
 */
package com.lannelia.lannelia.RoomDB;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes the stored places. A row is one code under one type; inserting the same code
 * and type again replaces the row.
 */
@Dao
public interface PlaceDao {

    /**
     * Returns at most one row, since code and type make up the key; the list is empty when the
     * place is not stored under that type.
     */
    @Query("SELECT * FROM Place WHERE code = :code AND type = :type")
    LiveData<List<Place>> getPlace(String code, String type);

    /**
     * All places of one type, updated whenever the table changes.
     */
    @Query("SELECT * FROM Place WHERE type = :type")
    LiveData<List<Place>> getLivePlaces(String type);

    @Query("SELECT * FROM Place WHERE type = :type")
    List<Place> getPlacesByType(String type);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Place... places);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<Place> places);

    /**
     * Gives every stored row of the place the image link the server returned.
     */
    @Query("UPDATE Place SET imglink = :imglink WHERE code = :code")
    void setImglink(String code, String imglink);

    @Query("DELETE FROM Place WHERE code = :code AND type = :type")
    void delete(String code, String type);

    /**
     * Removes every row of one type and leaves rows with the same codes under other types.
     */
    @Query("DELETE FROM Place WHERE type = :type")
    void deleteType(String type);

    @Query("DELETE FROM Place")
    void deleteAll();
}
