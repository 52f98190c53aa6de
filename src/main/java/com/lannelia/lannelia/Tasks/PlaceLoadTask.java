/*
 * Parses a JSON array into Place objects on a background thread and hands the list to a
 * PlaceLoadListener on the UI thread.
 */
package com.lannelia.lannelia.Tasks;

import android.os.AsyncTask;

import com.lannelia.lannelia.RoomDB.Place;

import java.util.ArrayList;

import org.json.JSONArray;

public class PlaceLoadTask extends AsyncTask<JSONArray, Void, ArrayList<Place>> {
    private PlaceLoadListener listener;

    public PlaceLoadTask(PlaceLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Place> doInBackground(JSONArray... jsonArrays) {
        // Only the first array passed to execute is parsed, and calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        return JsonUtils.getPlaces(jsonArrays[0]);
    }
    @Override
    protected void onPostExecute(ArrayList<Place> places) {
        super.onPostExecute(places);
        // The listener is called with no null check, so the constructor argument must not be null.
        listener.onplaceLoaded(places);

    }

}
