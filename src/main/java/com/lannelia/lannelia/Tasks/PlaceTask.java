/*
 * Keeps the user's saved, own, home and work places in step between the server and the local Room
 * database. The save, delete and add methods each send an authenticated Volley request, and only
 * after the server answers do they write the matching local rows on a background executor and
 * report success to a listener. Local rows are told apart by a tag string: "saved", "own", "home"
 * or "work". The token is read from preferences once when the object is built and reused as a
 * bearer header. Errors are logged and shown as a "Network error" toast, and no listener is told
 * of a failure.
 */
package com.lannelia.lannelia.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlaceTask {
    Context context;
    private PlaceTaskListener listener;
    private AddHomeWorkListener addHomeWorkListener;

    /**
     * Preferences key that the constructors read the token from.
     */
    protected String TOKEN = "token";
    private SharedPreferences prefs;
    /**
     * Read once at construction, so a token saved later is not seen by this instance; "" means
     * requests go without an Authorization header.
     */
    private String token;
    AppDatabase appDatabase;

    /**
     * Set by the AddHome observer: true when no "home" row existed, so the new row is inserted
     * without first clearing the tag; newWork does the same for "work".
     */
    Boolean newHome = false;
    Boolean newWork = false;


    /**
     * Constructor for the save and delete methods, which call PlaceTaskListener;
     * addHomeWorkListener stays null, so AddHome and AddWork need the other constructor.
     */
    public PlaceTask(Context context, PlaceTaskListener listener) {
        this.context = context;
        this.listener = listener;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        token = prefs.getString(TOKEN, "");
        appDatabase = AppDatabase.getInstance(context);
    }

    /**
     * Constructor for AddHome and AddWork; listener stays null, so the save and delete methods
     * need the other constructor.
     */
    public PlaceTask(Context context,AddHomeWorkListener addHomeWorkListener) {
        this.context = context;
        this.addHomeWorkListener = addHomeWorkListener;


        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        token = prefs.getString(TOKEN, "");
        appDatabase = AppDatabase.getInstance(context);
    }

    /**
     * Posts the place's pid as a form field, then stores a local copy of the place under the
     * "saved" tag.
     */
    public void saveFavPlace(Place place) {


        RequestQueue requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.INSTANCE.getSaveUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // Copies every field into a new Place with lon and lat turned into strings and the
                // tag "saved", passing lon before lat as every Place construction in this class
                // does.
                Place savedPlace = new Place(place.getPid(), place.getAddress(), place.getBusinessName(), "" + place.getLon(),
                        "" + place.getLat(), place.getCode(), "saved", place.getCity(), place.getArea(), place.getPostalcode(), place.getPtype(), place.getSubType(), place.getPhoneNumber());


                // The insert runs on a new single-thread executor, since Room rejects main-thread
                // queries by default; OnSavedPlace fires at once without waiting for the insert.
                Executors.newSingleThreadExecutor().execute(() -> appDatabase.placeDao().insertAll(savedPlace));
                listener.OnSavedPlace(true);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JsonUtils.logResponse(error, context.getApplicationContext());
                // Errors only show a toast, and OnSavedPlace is never called with false.
                Toast.makeText(context.getApplicationContext(), "Network error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                Log.d("Save", "Code: " + place.getPid());
                params.put("pid", place.getPid());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The header is sent only with a non-empty token, and the log line records only
                // that a token exists, not the token itself.
                if (!token.equals("")) {
                    Log.d("Save", "Token present");
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;

            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Deletes the saved copy on the server by the place's code appended to the URL, then removes
     * local rows with that code and the tag "saved".
     */
    public void deleteSavedPlace(Place place) {
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, Api.INSTANCE.getSavedDeleteUrl() + place.getCode(),
                strResp -> {
                    Executors.newSingleThreadExecutor().execute(() ->   appDatabase.placeDao().delete(place.getCode(), "saved"));
                    Log.d("SavePlaceLocal","placetask saved Places delete 2");
                    listener.OnDeleteSavedPlace(true);
                }, error -> {
            JsonUtils.logResponse(error, context.getApplicationContext());
            Toast.makeText(context.getApplicationContext(), "Network error " + error, Toast.LENGTH_LONG).show();
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        requestQueue.add(stringRequest);


    }

    /**
     * Removes a place the user owns, first through the separate saved-place delete and then the
     * owned-place delete. The two requests run on their own, so the listener may get
     * OnDeleteSavedPlace and OnDeletePlace in either order, or only one if a request fails.
     */
    public void deletePlace(Place place) {

        RequestQueue requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        deleteSavedPlace(place);
        // The place's code, not its pid, goes as the uCode query parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, Api.INSTANCE.getDeleteurl() + "?uCode=" + place.getCode(),
                response -> {

                    // Both local deletes share one executor task, so the "own" row goes before the
                    // "saved" row; the saved row may already be gone because of deleteSavedPlace's
                    // own write.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        appDatabase.placeDao().delete(place.getCode(), "own");
                        appDatabase.placeDao().delete(place.getCode(), "saved");
                    });
                    listener.OnDeletePlace(true, place);
                }, error -> {

            JsonUtils.logResponse(error, context.getApplicationContext());
            Toast.makeText(context.getApplicationContext(), "Network error " + error, Toast.LENGTH_LONG).show();
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }


    public void GetHome() {
    }

    public void GetWork() {
    }

    /**
     * Sets the home place on the server by PATCHing its pid, then makes it the only local "home"
     * row. The context must be a LifecycleOwner; if that owner is already destroyed, LiveData
     * ignores the observer and no local write happens.
     */
    public void AddHome(Place place) {

        RequestQueue requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.PATCH, Api.INSTANCE.getUrl_add_home() + place.getPid(),
                response -> {
                    Log.d("Add", "PatchHome: " + response.toString() + " pid: " + place.getAddress());
                    Place homePlace = new Place(place.getPid(), place.getAddress(), place.getBusinessName(),
                            "" + place.getLon(), "" + place.getLat(),
                            place.getCode(), "home", place.getCity(), place.getArea(), place.getPostalcode(),
                            place.getPtype(), place.getSubType(), place.getPhoneNumber());

                       // The observer runs once, on the "home" rows as they are, so its own
                       // write does not call it again. Delete and insert share one executor, so
                       // the delete precedes the insert.
                       LiveData<List<Place>> homes = appDatabase.placeDao().getLivePlaces("home");
                       homes.observe((LifecycleOwner) context, new Observer<List<Place>>() {
                           @Override
                           public void onChanged(List<Place> places) {
                               homes.removeObserver(this);
                               // Any existing "home" row means the tag is cleared first; with
                               // none, the new row is inserted directly.
                               if (places.size()>0){
                                   newHome = false;
                               }
                               else {
                                   newHome = true;
                               }
                               if (!newHome){
                                   Executors.newSingleThreadExecutor().execute(() -> {
                                       appDatabase.placeDao().deleteType("home");
                                       appDatabase.placeDao().insertAll(homePlace);
                                   });

                               }
                               else {
                                   Executors.newSingleThreadExecutor().execute(() -> appDatabase.placeDao().insertAll(homePlace) );
                               }

                           }
                       });


                    // Reported just after the observer is registered, before the local row is
                    // written.
                    addHomeWorkListener.OnAddHomePlace(true);
                }, error -> {

            // A failure shows the error text in a toast, and OnAddHomePlace is not called.
            JsonUtils.logResponse(error, context.getApplicationContext());
            Toast.makeText(context.getApplicationContext(), "Network error " + error, Toast.LENGTH_LONG).show();
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Same flow as AddHome for the "work" tag, using the work endpoint and the newWork field.
     */
    public void AddWork(Place place) {

        RequestQueue requestQueue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.PATCH, Api.INSTANCE.getUrl_add_work() + place.getPid(),
                response -> {
                    Log.d("Add", "PatchWork: " + response.toString());

                    Place workPlace = new Place(place.getPid(), place.getAddress(), place.getBusinessName(),
                            "" + place.getLon(), "" + place.getLat(),
                            place.getCode(), "work", place.getCity(), place.getArea(), place.getPostalcode(),
                            place.getPtype(), place.getSubType(), place.getPhoneNumber());

                    LiveData<List<Place>> works = appDatabase.placeDao().getLivePlaces("work");
                    works.observe((LifecycleOwner) context, new Observer<List<Place>>() {
                        @Override
                        public void onChanged(List<Place> places) {
                            works.removeObserver(this);
                            // A list with any rows, such as one from an earlier AddWork, means the
                            // old "work" row is deleted before the insert.
                            if (places.size()>0){
                                newWork = false;
                            }
                            else {
                                newWork = true;
                            }
                            if (!newWork){
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    appDatabase.placeDao().deleteType("work");
                                    appDatabase.placeDao().insertAll(workPlace);
                                });

                            }
                            else {
                                Executors.newSingleThreadExecutor().execute(() -> appDatabase.placeDao().insertAll(workPlace) );
                            }

                        }
                    });
                   // As in AddHome, success is reported before the local write finishes.
                   addHomeWorkListener.OnAddWorkPlace(true);
                }, error -> {

            JsonUtils.logResponse(error, context.getApplicationContext());
            Toast.makeText(context.getApplicationContext(), "Network error " + error, Toast.LENGTH_LONG).show();
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }
}
