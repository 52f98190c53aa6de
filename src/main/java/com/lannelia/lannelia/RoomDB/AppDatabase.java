/*
 * Builds the single Room database file lannelia_places, holding only the Place table, on the first
 * getInstance call and returns that same instance afterwards.
 */
package com.lannelia.lannelia.RoomDB;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one Room database. Main-thread queries are allowed because ProfileActivity counts
 * places on the main thread.
 */
@Database(entities = {Place.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract PlaceDao placeDao();

    // Synchronized against a double build, and built on the application context so no activity is
    // held; the test harness clears instance through reflection between tests.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "lannelia_places")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
