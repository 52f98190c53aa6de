/*
 * Shows the signed-in user's own places in a list and lets a tap hand one place's details to the
 * host activity. onViewCreated reads the saved token and asks the server for the user's places,
 * sending the token as a bearer header. A good answer replaces the list and rewrites the local
 * rows of type "own"; a failed one falls back to those stored rows. Tapping a row fetches that
 * place by its code and passes it to the host through PlaceDataPass, or passes the stored copy if
 * the request fails. Both onAttach overloads must have run before the view is built, because
 * onViewCreated and every callback read ACTIVITY and placeDataPasser.
 */
package com.lannelia.lannelia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Activities.AddPlaceActivity;
import com.lannelia.lannelia.Adapters.PlaceListAdapter;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RecyclerViewEmptySupport;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnPlaceFragment extends Fragment {


    private SharedPreferences prefs;
    /**
     * Preference keys; TOKEN is the key whose value authorises every request made here.
     */
    protected String USER_ID = "user_id";
    protected String PASSWORD = "password";
    protected String TOKEN = "token";
    protected String EMAIL = "email";
    protected String NAME = "name";
    /**
     * Scratch fields overwritten for each place while the "own" cache is rebuilt; after a load
     * they hold the last place's values.
     */
    String address;
    String lon;
    String lat;
    String code;
    String area;
    String city;
    String postal;
    String pType;
    String subType;
    String phoneNumber;
    /**
     * Host activity, set in onAttach(Activity) and used for the application context, toasts and as
     * the lifecycle owner of the tap fallback.
     */
    Activity ACTIVITY;
    AppDatabase appDatabase;
    AsyncTask load;
    ImageButton refreshownlist;
    String token;
    RequestQueue queue;
    private float y1, y2;
    private RecyclerViewEmptySupport listView;
    private ArrayList<Place> items;
    private PlaceListAdapter adapter;
    private Handler handler;

    private TextView tvAddPlace;

    public OwnPlaceFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_own_place, container, false);
    }

    /**
     * Contract the host must implement to receive the place chosen in the list, whether it came
     * from the server or from the local store.
     */
    public interface PlaceDataPass {
        public void PlaceDataPass(Place place);
    }
    PlaceDataPass placeDataPasser;


        @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast requires the host to implement PlaceDataPass; a host that does not fails here
        // with ClassCastException when the fragment is attached.
        placeDataPasser = (PlaceDataPass) context;
            try {
                placeDataPasser = (PlaceDataPass) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement onSomeEventListener");
            }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        items = new ArrayList<>();
        listView = view.findViewById(R.id.listviewPlace);
        View emptyView = view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        // The empty view starts hidden so it does not appear before the first load has settled.
        listView.emptyshow(false);

        // A missing token reads as "", which loadListFromServer and both header builders treat as
        // signed out.
        prefs = PreferenceManager.getDefaultSharedPreferences(ACTIVITY.getApplicationContext());
        token = prefs.getString(TOKEN, "");

        appDatabase = AppDatabase.getInstance(getContext());
        Log.d("Saved", "Appdatabase Own: " + appDatabase);

        queue = RequestQueueSingleton.getInstance(ACTIVITY.getApplicationContext()).getRequestQueue();

        // The rotation is loaded once and reused on every tap; each server outcome and the
        // no-token branch clear it to stop the spin.
        final RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(ACTIVITY.getApplicationContext(), R.anim.rotate);
        refreshownlist = view.findViewById(R.id.buttonRefresh);
        refreshownlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshownlist.setAnimation(ranim);
                refreshownlist.startAnimation(ranim);
                loadListFromServer();
            }
        });
        // The adapter is only created further down; the response callbacks use it, so they rely on
        // it being set before any reply is handled.
        generatelist();

        handler = new Handler();


        tvAddPlace = view.findViewById(R.id.tvAddPlace);
        tvAddPlace.setOnClickListener(it -> {
            Intent intent = new Intent(getActivity(), AddPlaceActivity.class);
            // 44 identifies this request when AddPlaceActivity returns its result to MainActivity.
            requireActivity().startActivityForResult(intent,44);
        });


        adapter = new PlaceListAdapter(items, new PlaceListAdapter.OnPlaceItemSelectListener() {
            @Override
            public void onPlaceItemSelected(Place selected, int position) {
                // The queue is fetched again on each tap rather than relying on the field set in
                // onViewCreated.
                queue = RequestQueueSingleton.getInstance(ACTIVITY.getApplicationContext()).getRequestQueue();

                final Bundle data_this = new Bundle();

                // The place URL is the base place URL with the tapped row's code appended, so code
                // "AB12" yields getGetplaceurl() + "AB12".
                StringRequest getsuggestions = new StringRequest(Request.Method.GET, Api.INSTANCE.getGetplaceurl() + selected.getCode(),
                        response -> {
                            try {
                                // Records that the place about to be passed came from the server;
                                // the fallback below sets it to true.
                                Api.INSTANCE.setLocal(false);
                                JSONObject jsonObject = new JSONObject(response);
                                Place place = JsonUtils.getPlace(jsonObject);
                                // A null result from JsonUtils.getPlace passes nothing to the
                                // host.
                                if(place!=null) {
                                    placeDataPasser.PlaceDataPass(place);
                                }
                            } catch (JSONException e) {
                                // A "[]" body is a JSON array, so new JSONObject throws and it
                                // lands here as "No such place"; any other unparsable body gets
                                // the generic server message.
                                if (response.equals("[]")) {
                                    Toast.makeText(ACTIVITY.getApplicationContext(), "No such place", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ACTIVITY.getApplicationContext(), "problem or change in server, please wait and try again.", Toast.LENGTH_LONG).show();
                                }

                            }
                        },
                        error -> {
                            JsonUtils.logResponse(error,ACTIVITY.getApplicationContext());
                            JsonUtils.handleResponse(error,ACTIVITY.getApplicationContext());
                            // Fall back to the locally stored copy of the place, once: a later
                            // change of the own rows is no new tap
                            LiveData<List<Place>> stored = appDatabase.placeDao().getPlace(selected.getCode(),"own");
                            // The host must also be a LifecycleOwner; the stored copy is observed
                            // against the activity's lifecycle, not the view's.
                            stored.observe((LifecycleOwner) ACTIVITY, new Observer<List<Place>>() {
                                @Override
                                public void onChanged(List<Place> places) {
                                    stored.removeObserver(this);

                                    // When no stored row of type "own" matches the code, nothing
                                    // is passed and the tap has no visible result.
                                    if(places.size()>0) {
                                        Api.INSTANCE.setLocal(true);
                                        Place place = places.get(0);
                                        placeDataPasser.PlaceDataPass(place);
                                    }
                                }
                            });

                        }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // With token "abc" the request carries "Authorization: bearer abc"; with
                        // an empty token no header is sent.
                        if (!token.equals(""))
                            headers.put("Authorization", "bearer " + token);
                        return headers;
                    }
                };
                queue.add(getsuggestions);
            }
        });
        // The adapter shares the items list, so later loads only change items and notify instead
        // of building a new adapter.
        listView.setAdapter(adapter);

    }


    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // load is checked for null because it is only set when a PlaceLoad has been started.
        if (load != null)
            load.cancel(true);
    }

    public void generatelist() {
        // Each call asks the server; the list shows stored rows only when that request fails.
        loadListFromServer();

    }

    private void loadfromDB() {
        // Unlike the fallback in loadListFromServer, this observer stays registered for the
        // fragment's lifetime, so every change to the "own" rows redraws the list.
        appDatabase.placeDao().getLivePlaces("own").observe(this, new Observer<List<Place>>() {
            @Override
            public void onChanged(List<Place> places) {
                Log.d("Room","place loaded from localdb");
                items.clear();
                items.addAll(places);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                // This path only turns the empty view on and never off.
                if (items.size()==0){
                    listView.emptyshow(true);
                }
            }
        });
    }
    /**
     * Replaces the shown list with the user's own places from the server, then rewrites the local
     * "own" cache to match. Without a token nothing is asked and the refresh spin stops.
     */
    private void loadListFromServer() {
        if (!token.equals("")) {
            StringRequest searchAddress = new StringRequest(Request.Method.GET, Api.INSTANCE.getUrl_byuserid(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            refreshownlist.clearAnimation();
                            try {
                                Log.d("search result", "Response Own place: " +  response.toString());
                                // A body without a "data" array throws before items is cleared, so
                                // the shown list and the cache stay as they were.
                                JSONObject json = new JSONObject(response.toString());

                                Log.d("search result", "Own place: " +  json.toString());
                                JSONArray data = json.getJSONArray("data");
                                Log.d("SavePlace", "Own Places");
                                Log.d("SavePlace", "Data: " + data.toString());
                                items.clear();
                                ArrayList<Place> places = JsonUtils.getPlaces(data);
                                // The server's order is reversed for display and storage, so
                                // places [A, B, C] are shown as C, B, A.
                                Collections.reverse(places);
                                items.addAll(places);
                                adapter.notifyDataSetChanged();
                                // The empty view is only switched on here; the list hides it
                                // again once the adapter holds rows.
                                if (items.size()==0){
                                    listView.emptyshow(true);
                                }

                                ArrayList<Place> UpdatedOwnPlaces = new ArrayList<>();

                                Log.d("SavePlaceLocal", "Own Place size: " + places.size());

                                for (int i = 0; i < places.size(); i++) {
                                    Place place = places.get(i);
                                    address = place.getAddress();
                                    lon = place.getLon();
                                    lat = place.getLat();
                                    code = place.getCode();
                                    area = place.getArea();
                                    city = place.getCity();
                                    postal = place.getPostalcode();
                                    pType = place.getPtype();
                                    subType = place.getSubType();
                                    phoneNumber = place.getPhoneNumber();

                                    // Each place is copied with its type forced to "own", so
                                    // deleteType("own") below removes exactly the rows this
                                    // rebuild replaces.
                                    UpdatedOwnPlaces.add(new Place(place.getPid(), address, place.getBusinessName(), lon, lat, code, "own", city,area,postal,pType,subType,phoneNumber));

                                    Log.d("SavePlaceLocal", "Own Places insert: " + UpdatedOwnPlaces);
                                }
                                // Room work runs off the main thread; delete and insert share one
                                // single-thread executor so the delete always finishes before the
                                // insert, and reversing them would wipe the new rows.
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    appDatabase.placeDao().deleteType("own");
                                    appDatabase.placeDao().insertList(UpdatedOwnPlaces);
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("saved places", "failed");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try{
                        refreshownlist.clearAnimation();
                        // The animation is stopped before anything else, so the spin ends even if
                        // the fallback below throws.
                        JsonUtils.logResponse(error,ACTIVITY.getApplicationContext());
                        // When the server is unreachable, the list falls back to the cached "own"
                        // places, once and for this view only; a later refresh replaces them.
                        LiveData<List<Place>> stored = appDatabase.placeDao().getLivePlaces("own");
                        // Any exception while setting up the fallback is caught and printed,
                        // leaving the list as it was.
                        stored.observe(getViewLifecycleOwner(), new Observer<List<Place>>() {
                            @Override
                            public void onChanged(List<Place> places) {
                                stored.removeObserver(this);
                                Log.d("Room","place loaded from localdb");
                                items.clear();
                                items.addAll(places);
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);
                                // The empty view is set both ways here, because an earlier answer
                                // may have shown it.
                                if (items.size()>0){
                                    listView.emptyshow(false);
                                }else{
                                    listView.emptyshow(true);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        });
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Same header rule as for a tapped place: bearer token when present, otherwise
                    // no headers.
                    if (!token.equals(""))
                        headers.put("Authorization", "bearer " + token);
                    return headers;
                }
            };
            // The request runs asynchronously; only one of the two listeners above runs for it.
            queue.add(searchAddress);
        } else
            refreshownlist.clearAnimation();


    }

    /**
     * Does the same parse, reversal and "own" cache rebuild as the server response listener, but
     * takes the response body as its first parameter in the background and leaves the UI work to
     * onPostExecute.
     */
    private class PlaceLoad extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(params[0]);
                Log.d("search result", "Own place: " +  json.toString());
                JSONArray data = json.getJSONArray("data");
                Log.d("SavePlace", "Own Places");
                Log.d("SavePlace", "Data: " + data.toString());
                // items is changed here in the background while the adapter is only notified
                // afterwards in onPostExecute on the main thread.
                items.clear();
                ArrayList<Place> places = JsonUtils.getPlaces(data);
                Collections.reverse(places);
                items.addAll(places);

                ArrayList<Place> UpdatedOwnPlaces = new ArrayList<>();

                Log.d("SavePlaceLocal", "Own Place size: " + places.size());

                for (int i = 0; i < places.size(); i++) {
                    Place place = places.get(i);
                    address = place.getAddress();
                    lon = place.getLon();
                    lat = place.getLat();
                    code = place.getCode();
                    area = place.getArea();
                    city = place.getCity();
                    postal = place.getPostalcode();
                    pType = place.getPtype();
                    subType = place.getSubType();
                    phoneNumber = place.getPhoneNumber();
                    UpdatedOwnPlaces.add(new Place(place.getPid(), address, place.getBusinessName(), lon, lat, code, "own", city,area,postal,pType,subType,phoneNumber));

                    Log.d("SavePlaceLocal", "Own Places insert: " + UpdatedOwnPlaces);
                }

                // Same ordered delete-then-insert on a separate single-thread executor as in
                // loadListFromServer.
                Executors.newSingleThreadExecutor().execute(() -> {
                    appDatabase.placeDao().deleteType("own");
                    appDatabase.placeDao().insertList(UpdatedOwnPlaces);
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread once parsing ends, stopping the spin and showing the rows
            // gathered in doInBackground; as in the listener, the empty view is only turned on.
            refreshownlist.clearAnimation();
            adapter.notifyDataSetChanged();
            if (items.size()==0){
                listView.emptyshow(true);
            }
        }
    }

    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);
        // The fragment library calls this overload from super.onAttach(Context) when the host is
        // an activity, so ACTIVITY is set before onViewCreated reads it.
        ACTIVITY = context;

    }
}
