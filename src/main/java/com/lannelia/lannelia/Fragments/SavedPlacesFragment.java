/*
 * Lists the signed-in user's saved places in a bottom sheet, using the stored bearer token to
 * fetch them from the server and mirroring them into the Room table under type "saved".
 * getSavedPlaces runs when the view is created and on each refresh tap. On success it refills
 * items, which the adapter shows, and rewrites the local rows; on failure it shows those local
 * rows once. Tapping a row fetches that place's details by code and hands them to the host through
 * OwnPlaceFragment.PlaceDataPass, falling back to the stored row when the request fails.
 * Api.INSTANCE's local flag records which of the two sources the passed place came from.
 */
package com.lannelia.lannelia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public  class SavedPlacesFragment extends Fragment  {

    /**
     * Host activity, set in onAttach; the tap callbacks also cast it to Activity and
     * LifecycleOwner, so the host has to be all three.
     */
    public  OwnPlaceFragment.PlaceDataPass placeDataPass;
    private RecyclerViewEmptySupport listView;
    RequestQueue queue;
    private SharedPreferences prefs;
    String token;
    private String user;
    ImageButton refreshButton;
    /**
     * Scratch copies of one place's fields, overwritten for each row in getSavedPlaces's loop, so
     * after a refresh they hold the last row's values.
     */
    String address;
    String lon ;
    String lat;

    String code ;
    String area ;
    String city ;
    String postal ;
    String pType ;
    String subType ;
    String phoneNumber;
    /**
     * The same list is handed to the adapter; both load paths clear and refill it in place and
     * then notify, rather than replacing the object.
     */
    ArrayList<Place> items = new ArrayList<Place>();
    private PlaceListAdapter adapter;
    /**
     * Preference keys; TOKEN and USER_ID are read in onViewCreated.
     */
    protected String USER_ID = "user_id";
    protected String PASSWORD = "password";
    protected String TOKEN = "token";
    protected String EMAIL = "email";
    protected String NAME = "name";
    AppDatabase appDatabase;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * The host context must implement OwnPlaceFragment.PlaceDataPass; otherwise the cast throws
     * ClassCastException and attaching fails.
     */
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        placeDataPass = (OwnPlaceFragment.PlaceDataPass) context;
        //Verify that the host activity implements the callback interface
        try {
            placeDataPass = (OwnPlaceFragment.PlaceDataPass) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onSomeEventListener");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_place_saved, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One rotate animation is loaded per view and reused by every refresh tap.
        final RotateAnimation ranim =  (RotateAnimation) AnimationUtils.loadAnimation(requireActivity(), R.anim.rotate);
        listView =  view.findViewById(R.id.listviewsavedPlace);

        View empty = view.findViewById(R.id.emptysaved);

        listView.setEmptyView(empty);
        // The placeholder stays hidden while the first load is pending; each load path calls
        // emptyshow(true) only when it ends with no rows.
        listView.emptyshow(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().getApplicationContext());
        // An empty token means no login: getSavedPlaces then sends nothing, and tap requests go
        // out without an Authorization header.
        token = prefs.getString(TOKEN, "");
        user = prefs.getString(USER_ID,"");
        queue = RequestQueueSingleton.getInstance(requireActivity().getApplicationContext()).getRequestQueue();
        refreshButton = view.findViewById(R.id.buttonRefreshSaved);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spin is stopped by clearAnimation in both the success and the error path of
                // getSavedPlaces, and at once when no login sends a request.
                refreshButton.setAnimation(ranim);
                refreshButton.startAnimation(ranim);
                getSavedPlaces();
            }
        });

        // This only queues a request. Its callbacks use adapter and appDatabase, which are
        // assigned below, so the code relies on Volley delivering the answer after this method has
        // returned.
        generatelist();
        appDatabase = AppDatabase.getInstance(getContext());
        Log.d("Saved", "Appdatabase Saved: "+ appDatabase);


        adapter = new PlaceListAdapter(items,new PlaceListAdapter.OnPlaceItemSelectListener() {

           @Override
           public void onPlaceItemSelected(final Place place, int position) {
               // The row is read from items at the tapped position, not from the place argument,
               // so it reflects the list as it stands at the time of the tap.
               final Place clickPlace = items.get(position);

               Bundle apiParams = new Bundle();

               // The detail URL is the place-by-code endpoint with the row's code appended.
               StringRequest s = new StringRequest(Request.Method.GET, Api.INSTANCE.getGetplaceurl() + clickPlace.getCode(), new Response.Listener<String>() {


                   @Override
                   public void onResponse(String response) {


                       try {

                           // Marks the place passed on as the server copy; the error path below
                           // sets the flag to true for a stored copy.
                           Api.INSTANCE.setLocal(false);
                           Log.d("Saved", "main isLocal Saved: " + Api.INSTANCE.isLocal());
                           Log.d("Saved", "clickplace: " + String.valueOf(clickPlace));
                           JSONObject jsonObject = new JSONObject(response.toString());
                           Place place = JsonUtils.getPlace(jsonObject);
                           // A null parse result passes nothing to the host, but the transition
                           // below still runs.
                           if (place != null) {
                               placeDataPass.PlaceDataPass(place);

                           }
                           ((Activity) placeDataPass).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top);

                       }catch (JSONException e) {

                           Toast.makeText(((Activity) placeDataPass).getApplicationContext(), "problem or change in server, please wait and try again.", Toast.LENGTH_LONG).show();

                       }
                   }
               },error -> {

                   JsonUtils.logResponse(error, ((Activity) placeDataPass).getApplicationContext());
                   JsonUtils.handleResponse(error, ((Activity) placeDataPass).getApplicationContext());

                   // fall back to the locally stored copy of the place, once: a later change of
                   // the saved rows is no new tap
                   LiveData<List<Place>> stored = appDatabase.placeDao().getPlace(clickPlace.getCode(), "saved");
                   stored.observe((LifecycleOwner) placeDataPass, new Observer<List<Place>>() {
                       @Override
                       public void onChanged(@Nullable List<Place> list) {
                           stored.removeObserver(this);
                           // With no stored row for this code, the tap ends after the error
                           // handling above and passes nothing to the host.
                           if (list.size() > 0) {
                               Api.INSTANCE.setLocal(true);
                               Log.d("Saved", "clickplace Local: " + String.valueOf(list.get(0)));
                               Log.d("Saved", "clickplace Local: " + Api.INSTANCE.isLocal());
                               Place place = list.get(0);

                               placeDataPass.PlaceDataPass(place);
                           }
                       }

                   });
               })
               {
                   @Override
                   public Map<String,String> getHeaders() throws AuthFailureError{
                       Map<String,String> params= new HashMap<>();
                       // The header is added only when a token is stored; for example, token abc
                       // gives "bearer abc".
                       if(!token.equals(""))
                       params.put("Authorization",
                               "bearer " + token);

                       return params;
                   }
               };

               queue.add(s);
           }
       });

        listView.setAdapter(adapter);
    }

    public void generatelist(){
        getSavedPlaces();
    }

    /**
     * Sends a request only when a token is stored. With none, it just stops the refresh spin, so
     * the list and the local table stay as they are.
     */
    private void getSavedPlaces(){

         // The queue is fetched again on each call; onDetach cancels on whichever queue this field
         // last held.
         queue = RequestQueueSingleton.getInstance(requireActivity()).getRequestQueue();

        if(!token.equals("")) {
            StringRequest s = new StringRequest(Request.Method.GET, Api.INSTANCE.getGetSavepdPlacesUrl(), new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {
                    refreshButton.clearAnimation();


                    try {

                        JSONObject jsonObject = new JSONObject(response.toString());
                        Log.d("search result",""+jsonObject.toString());
                        // The list is expected under "data". A missing key or a body that isn't an
                        // object throws JSONException, caught below, after the spin has already
                        // stopped.
                        JSONArray data = jsonObject.getJSONArray("data");
                        Log.d("SavePlace", "Saved Places");
                        Log.d("SavePlace", "Data: " + data.toString());

                            items.clear();
                            ArrayList<Place> places = JsonUtils.getPlaces(data);
                            // The server order is reversed for display: [A, B, C] is shown as C,
                            // B, A, and the same reversed order is written to Room.
                            Collections.reverse(places);
                            items.addAll(places);
                            adapter.notifyDataSetChanged();
                            if (items.size() == 0)
                                listView.emptyshow(true);

                            // Copies for Room with the type argument set to "saved", so they land
                            // in the rows that both local fallbacks read.
                            ArrayList<Place> placearraylist = new ArrayList<>();

                            for (int x = 0; x < places.size(); x++) {
                                Place p = places.get(x);

                                address = p.getAddress();
                                lon = p.getLon();
                                lat = p.getLat();
                                code = p.getCode();
                                area = p.getArea();
                                city = p.getCity();
                                postal = p.getPostalcode();
                                pType = p.getPtype();
                                subType = p.getSubType();
                                phoneNumber = p.getPhoneNumber();

                                placearraylist.add(new Place(p.getPid(), address, p.getBusinessName(), lon, lat, code,"saved", city, area, postal, pType, subType, phoneNumber));

                                Log.d("SavePlaceLocal", "Save Places insert: " + placearraylist);
                            }
                            // replace the locally stored saved places
                            Executors.newSingleThreadExecutor().execute(() -> {
                                appDatabase.placeDao().deleteType("saved");
                                appDatabase.placeDao().insertList(placearraylist);
                            });

                    } catch (JSONException e) {
                        // A parse failure leaves items, the adapter and the local table unchanged.
                        e.printStackTrace();
                        Log.e("saved places","failed");

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {


                    // An error body is expected to be JSON with a "message" field, which is
                    // toasted; any decoding or parsing failure is only printed.
                    if(error!=null && error.networkResponse!=null) {
                        try {
                            NetworkResponse errorRes = error.networkResponse;
                            String stringData = new String(errorRes.data, "UTF-8");

                            Log.d("Dialog", "message: " + stringData);
                            JSONObject json = new JSONObject(stringData);
                            Toast.makeText(requireActivity().getApplicationContext(), json.getString("message") , Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else {

                        // With no HTTP response at all, for example no connection or a timeout,
                        // the error is only logged, with no toast.
                        JsonUtils.logResponse(error, requireActivity().getApplicationContext());
                    }
                    refreshButton.clearAnimation();
                    Log.d("Saved","Error: " + error);

                    // The list shows the local table once, for this view only; a later refresh
                    // replaces it.
                    LiveData<List<Place>> stored = appDatabase.placeDao().getLivePlaces("saved");
                    // Bound to the view's lifecycle, so the observer is dropped if the view is
                    // destroyed before Room answers.
                    stored.observe(getViewLifecycleOwner(), new Observer<List<Place>>() {
                        @Override
                        public void onChanged(@Nullable List<Place> list) {
                            stored.removeObserver(this);
                            Log.d("Room", "place loaded from localdb");

                            items.clear();
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            if (items.size() == 0)
                                listView.emptyshow(true);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (!token.equals(""))
                        params.put("Authorization",
                                "bearer " + token);
                    return params;
                }
            };

            // The tag lets onDetach cancel a pending list request; the per-item detail requests
            // are untagged and are not cancelled there: their answers go to the host, which this
            // fragment keeps after it has gone.
            s.setTag("getsaved");
            queue.add(s);
        } else
            refreshButton.clearAnimation();
    }

    @Override
    public void onDetach() {
        queue.cancelAll("getsaved");

        super.onDetach();
    }
}
