/*
 * Shows places of one category near a point, fetched from the app server's nearby endpoint, and
 * forwards taps, shares and the show-list button to the host through SearchNearby. The category
 * Type and the search point come from the fragment arguments read in onCreate. onViewCreated
 * builds the list and calls generatelist, which falls back to that point when it is given zero
 * coordinates. A tapped place that has coordinates is looked up again on the app server by code;
 * one without coordinates is looked up through the Google place details service, with the code as
 * place id. Both detail lookups carry the tag "details" and are cancelled in onDetach.
 */
package com.lannelia.lannelia.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Adapters.LockableRecyclerView;
import com.lannelia.lannelia.Adapters.SearchAdapter;
import com.lannelia.lannelia.Adapters.WrapContentLinearLayoutManager;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.Models.Type;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNearbyFragment extends Fragment implements SearchAdapter.OnPlaceItemSelectListener {

    private RequestQueue queue;
    private Location originLocation;
    private ArrayList pl;
    private LockableRecyclerView listView;
    /**
     * Shared with SearchAdapter and handed to the host in SearchNearbyItemList, so it is cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<Place> items;
    private SearchAdapter mHeaderAdapter;
    /**
     * Holds the search origin first, then one position per result that has coordinates; it is
     * rebuilt on each non-empty answer.
     */
    private ArrayList<LatLng> mLocationList;

    private SharedPreferences prefs;
    private String token;
    /**
     * Search point from the arguments; each non-empty answer overwrites it with that search's
     * origin.
     */
    private LatLng mLocation;
    private Button showlist;
    /**
     * Host context stored in onAttach; onViewCreated, the request callbacks and onDetach use it
     * for preferences, the queue and toasts.
     */
    Context context;
    SearchNearby searchNearby;
    Type type;
    protected String TOKEN = "token";

    /**
     * Stays 0 and is passed to generatelist in onViewCreated, which treats 0 as "use mLocation".
     */
    private double lat =0, lon=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument keys are "Type", "latitude" and "longitude". Without arguments, type
            // and mLocation stay null.
            type = (Type) getArguments().getSerializable("Type") ;
            double latitude = getArguments().getDouble("latitude");
            double longitude = getArguments().getDouble("longitude");
            mLocation = new LatLng(latitude, longitude);
        }

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_search_nearby, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on context from onAttach, which the fragment lifecycle runs before this method.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        token = prefs.getString(TOKEN, "");
        queue = RequestQueueSingleton.getInstance(context).getRequestQueue();
        mLocationList = new ArrayList<>();
        items = new ArrayList<Place>();
        listView = view.findViewById(R.id.list);
        showlist = view.findViewById(R.id.button_show_list);
        showlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment only signals the tap; showing the full list is left to the host.
                searchNearby.ShowListButtonClick(true);

            }
        });

        mHeaderAdapter = new SearchAdapter(items, this);

        listView.setAdapter(mHeaderAdapter);
        // Item animations are off, so each notifyDataSetChanged refill redraws the rows without
        // animating them.
        listView.setItemAnimator(null);

        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context);
        wrapContentLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(wrapContentLinearLayoutManager);

        // The fields are (0, 0) here, so generatelist calls itself once more with mLocation's
        // coordinates.
        generatelist(type,lat, lon);

    }


    @Override
    public void onPlaceItemSelected(final Place place, int position) {
        openPlaceview(place);

    }

    @Override
    public void onSharePlaceClicked(String text) {
        searchNearby.onShareclicked(text);
    }

    /**
     * A non-empty latitude string sends the place to the app server by code; an empty one sends
     * its code to Google place details as a place id.
     */
    private void openPlaceview(Place place) {
        if(place.getLat().length()>0)
            getplacedetails(place);
        else
        getPlaceDetails(place.getCode());
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context =context;
        // The host must implement SearchNearby, otherwise this cast throws ClassCastException.
        searchNearby = (SearchNearby)context;
         }
    @Override
    public void onDetach() {
        // Pending place lookups are dropped, so no answer reaches a fragment that has left.
        RequestQueueSingleton.getInstance(context).getRequestQueue().cancelAll("details");
        super.onDetach();
    }

    public void generatelist(Type type, double lat, double lon) {

        // Both coordinates must be nonzero. A zero in either one counts as unset, and the search
        // is repeated with mLocation.
        if (lat != 0 && lon != 0) {
            items.clear();

            // For example, lat 59.9, lon 10.5 gives "?longitude=10.5&latitude=59.9&ptype=" plus
            // the type name; a type whose istype() is false filters by subtype instead.
            String url = Api.INSTANCE.getCategorynearbyurl() + "?longitude=" + lon + "&latitude=" + lat + "&ptype=" + type.getName();
            if (!type.istype())
                url = Api.INSTANCE.getCategorynearbyurl() + "?longitude=" + lon + "&latitude=" + lat + "&subtype=" + type.getSubtype();

           queue = RequestQueueSingleton.getInstance(context).getRequestQueue();

            StringRequest stringRequest =
                    new StringRequest(Request.Method.GET,
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try {
                                        // The body must be a JSON array; anything else goes to the
                                        // JSONException branch below.
                                        JSONArray jsonArray = new JSONArray(response);
                                        items.clear();
                                        // An empty array clears the rows without notifying the
                                        // host, and leaves mLocationList unchanged.
                                        mHeaderAdapter.notifyDataSetChanged();
                                        if (jsonArray.length() > 0) {
                                            ArrayList<Place> places = JsonUtils.getPlaces(jsonArray);
                                            items.clear();
                                            // Here lat and lon are this method's parameters
                                            // captured by the listener, not the zero-valued
                                            // fields.
                                            mLocation = new LatLng(lat, lon);
                                            mLocationList.clear();

                                            items.addAll(places);
                                            // The search origin is always the first entry of
                                            // mLocationList, followed by one entry per located
                                            // result in list order.
                                            mLocationList.add(new LatLng(lat,lon));
                                            mHeaderAdapter.notifyDataSetChanged();
                                            // The host receives the same items list, before
                                            // mLocationList has been filled with the results'
                                            // positions.
                                            searchNearby.SearchNearbyItemList(items);

                                            for (int i = 0; i < places.size(); i++) {
                                                // Result coordinates arrive as strings and are
                                                // parsed to doubles here. A result without them
                                                // (looked up by place id when tapped) is skipped.
                                                if (places.get(i).getLat().isEmpty()) continue;
                                                LatLng latLng = new LatLng(Double.parseDouble(places.get(i).getLat()), Double.parseDouble(places.get(i).getLon()));
                                                mLocationList.add(latLng);
                                            }


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A non-array body that contains "Not Found" gives a toast
                                        // naming String.valueOf(type); other bad bodies are only
                                        // printed.
                                        if(response.contains("Not Found")){
                                            Toast.makeText(context.getApplicationContext(),"No "+ String.valueOf(type) +" found nearby",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            JsonUtils.logResponse(error,context.getApplicationContext());
                            // Every network failure shows the same short toast after it is logged.
                            Toast.makeText(context.getApplicationContext(), "Network error", Toast.LENGTH_SHORT).show();

                        }
                    }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String>params= new HashMap<>();
                    if(!token.equals("")) {
                        params.put("Authorization",
                                "bearer " + token);

                    }
                    return params;
                }
            };

            queue.add(stringRequest);
        }else
            generatelist(type,mLocation.getLatitude(),mLocation.getLongitude());
    }

    /**
     * Looks the place up through Google place details and passes the parsed "result" object to the
     * host; a body without that object gives a toast instead.
     */
    private void getPlaceDetails(String placeID) {
      StringRequest stringReq = new StringRequest(Request.Method.GET,
              Api.INSTANCE.getUrl_google_place_details() + "?placeid="+placeID
      +"&key="+getString(R.string.google_maps_key),

              new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
              try {
                  JSONObject jsonObject = new JSONObject(response);
                  JSONObject result = jsonObject.getJSONObject("result");
                  Place place = JsonUtils.getPlace(result);

                  searchNearby.SearchPlace(place);
              } catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(context,"Sorry Could not find address", Toast.LENGTH_SHORT).show();

              }
          }
      }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

              JsonUtils.logResponse(error,requireActivity().getApplicationContext());
          }
      }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                // The app's bearer goes only to the app's own server, never to another host.
                if(!token.equals("") && getUrl().startsWith(Api.INSTANCE.getBase_url())) {
                    params.put("Authorization",
                            "bearer " + token);
                }
                return params;
            }
        };



      stringReq.setTag("details");
        queue.add(stringReq);
    }

    private void getplacedetails(Place place) {
        StringRequest s = new StringRequest(Request.Method.GET, Api.INSTANCE.getGetplaceurl()  + place.getCode(),
                response -> {


                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Place serverPlace = JsonUtils.getPlace(jsonObject);
                        searchNearby.SearchPlace( serverPlace);

                    } catch (JSONException e) {
                        // A body of exactly "[]" means the server has no such place; any other
                        // unparsable body falls back to the place from the list.
                        if (response.equals("[]")) {
                            Toast.makeText(requireActivity().getApplicationContext(), "No such place", Toast.LENGTH_LONG).show();

                        }
                        else
                            searchNearby.SearchPlace( place);

                    }

                },
                error -> {

                    JsonUtils.logResponse(error,requireActivity().getApplicationContext());

                         // On a network failure the list's own place is passed on, so the host
                         // gets a place in every case except "[]".
                         searchNearby.SearchPlace( place);


                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                if(!token.equals("")) {
                    params.put("Authorization",
                            "bearer " + token);
                }
                return params;
            }
        };

        s.setTag("details");
        queue.add(s);
    }


    /**
     * Callbacks the host activity must implement. SearchPlace receives the place to display,
     * SearchNearbyItemList the full result list, ShowListButtonClick the show-list tap and
     * onShareclicked the share text from a row.
     */
    public interface SearchNearby{
        void SearchPlace(Place place);

        void onShareclicked(String text);

        void ShowListButtonClick(boolean click);

        void SearchNearbyItemList(ArrayList<Place> items);
    }

}
