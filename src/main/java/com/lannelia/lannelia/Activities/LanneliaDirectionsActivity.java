/*
 * Shows a route between two points passed in the launching intent. Once the map is ready, it marks
 * both ends and posts their coordinates to the directions endpoint through Volley. The reply
 * becomes up to four Place entries, which are listed in a bottom sheet and marked on the map. The
 * sheet's state moves the camera: collapsing calls collapseMap and hiding calls expandMap, and
 * each frames a pending mLocation, the route points in mLocationList, or only changes zoom. A
 * Mapbox location engine feeds the user's position into originLocation and mLocation, and
 * lifecycle events are forwarded to the MapView, the engine and the location plugin.
 */
package com.lannelia.lannelia.Activities;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannelia.lannelia.Adapters.DirectionListAdapter;
import com.lannelia.lannelia.Adapters.SearchAdapter;
import com.lannelia.lannelia.Adapters.WrapContentLinearLayoutManager;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.Models.ViewDialog;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;
import com.lannelia.lannelia.Tasks.LocationTask;
import com.lannelia.lannelia.Tasks.LocationTaskListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEnginePriority;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.plugins.locationlayer.modes.RenderMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as permission, location-engine, place-selection and map-ready listener; the two
 * permission callbacks and onPlaceItemSelected have empty bodies, so only the map and engine
 * callbacks do work.
 */
public class LanneliaDirectionsActivity extends AppCompatActivity implements PermissionsListener, LocationEngineListener, SearchAdapter.OnPlaceItemSelectListener, OnMapReadyCallback {
    /**
     * Latest fix from the location engine, written by initializeLocationEngine, the floating
     * button and onLocationChanged, and passed to setCameraPosition.
     */
    private Location originLocation;
    private MapView mapView;
    private MapboxMap map;
    /**
     * One-shot camera target: collapseMap and expandMap zoom to it when it is non-null and then
     * clear it, so the next sheet change frames the route instead.
     */
    private LatLng mLocation;
    private PermissionsManager permissionsManager;
    private LocationEngine locationEngine;
    private LocationLayerPlugin locationPlugin;
    /**
     * Points the camera frames when it holds more than one entry; LatLngMap fills it from the
     * route reply.
     */
    private ArrayList<LatLng> mLocationList;
    private View viewBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private Button showlist;
    private ProgressBar loading;
    private ListView listView;
    /**
     * Backing list given to DirectionListAdapter in onCreate.
     */
    private ArrayList<Place> items;
    /**
     * Places from the route reply in the order they were added, including the walking-distance
     * placeholder; LatLngMap indexes its first four.
     */
    private ArrayList<Place> places;
    FloatingActionButton FAB;
    private LocationTask current;
    private DirectionListAdapter pointsadapter;
    Icon icon;
    private SharedPreferences prefs;
    /**
     * Preference key for the stored token; token holds the value read in onCreate, or "" when none
     * is stored.
     */
    private String TOKEN = "token";
    private String token;
    private RequestQueue queue;
    /**
     * Route coordinates built by LatLngMap; nothing clears it, so each call appends four more.
     */
    private ArrayList<LatLng>points;

    /**
     * Lists exist before onCreate runs; onCreate replaces items with a fresh list before handing
     * it to the adapter.
     */
    public LanneliaDirectionsActivity() {
        this.items = new ArrayList<>();
        this.places = new ArrayList<>();
        this.points=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lannelia_directions);
        // Mapbox is set up with the access token before the MapView from the layout is styled and
        // created.
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));
        mapView = findViewById(R.id.mapview);
        mapView.setStyleUrl(getString(R.string.map_view_styleUrl));
        // The MapView must get onCreate before getMapAsync; the map arrives later in onMapReady,
        // and map stays null until then.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        icon = IconFactory.getInstance(LanneliaDirectionsActivity.this).fromResource(R.drawable.bkoi_logo);

        //Getting Preference Variable
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With the "" default, getHeaders sends no Authorization header.
        token = prefs.getString(TOKEN, "");
        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue();
        mLocationList = new ArrayList<LatLng>();

        items = new ArrayList<>();

        loading = findViewById(R.id.progressBarSearch);
        listView = findViewById(R.id.list);
        viewBottomSheet = findViewById(R.id.nearby_placesheet);
        pointsadapter = new DirectionListAdapter(this, items);
        listView.setAdapter(pointsadapter);
        bottomSheetBehavior = BottomSheetBehavior.from(viewBottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(false);

        // Peek height is 7/16 of the screen height: on a 1920 px screen, 1920*7 = 13440, and
        // 13440/16 = 840 px. Multiplying first keeps integer division from dropping the fraction
        // early.
        bottomSheetBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels*7 / 16);
        // Starts hidden; the route reply or the show-list button collapses it into view.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the collapsed and hidden states move the camera; expanded, dragging and
                // settling are ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        collapseMap();
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        expandMap();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d("BSB", "sliding " + slideOffset);
            }
        });

        showlist = findViewById(R.id.showlist);
        showlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing rather than expanding shows the sheet at its peek height and triggers
                // collapseMap through the callback above.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        collapseMap();

        //Current location provider
        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue();
        // The listener zooms to each reported location at level 13, the same zoom
        // setCameraPosition uses; reversed addresses are ignored.
        current = new LocationTask(this,
                new LocationTaskListener() {
                    @Override
                    public void OnLocationChanged(Location location) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                    }

                    @Override
                    public void reversedAddress(Place address) {

                    }
                });
    }

    /**
     * Camera for the collapsed sheet. A pending mLocation wins at zoom 11 and is consumed;
     * otherwise two or more route points are framed with map padding of 10 left and right and 64
     * top and bottom, and no extra bounds padding; otherwise only the zoom changes to 11. Before
     * the map is ready it does nothing.
     */
    private void collapseMap() {
        if (map != null) {
            if (mLocation != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 11), 1000, null);
                mLocation = null;
            } else if (mLocationList.size() > 1) {


                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng latLng : mLocationList) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                // Map padding stays in effect for later camera moves until expandMap resets it to
                // zero.
                map.setPadding(10, 64, 10, 64);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);

                map.animateCamera(cu);
            } else {
                map.animateCamera(CameraUpdateFactory.zoomTo(11), 1000, null);


            }
        }

    }

    /**
     * Camera for the hidden sheet. A pending mLocation gets zoom 14 and is consumed; otherwise the
     * route bounds are inset by a fifth of the screen width; otherwise only the zoom changes to
     * 14.
     */
    private void expandMap() {
        if (map != null) {
            if (mLocation != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, 14), 1000, null);
                mLocation = null;
            } else if (mLocationList.size() > 1) {


                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng latLng : mLocationList) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();

                int width = this.getResources().getDisplayMetrics().widthPixels;
                int height = this.getResources().getDisplayMetrics().heightPixels;
                // A 1080 px wide screen gives (int)(1080 * 0.20) = 216 px on each side.
                int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen width
                // Clears the padding left by collapseMap so only the bounds padding applies.
                map.setPadding(0, 0, 0, 0);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                map.animateCamera(cu);
            } else {
                map.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);

            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen and returns to whatever launched it.
        finish();
        return true;
    }

    @Override
    public void onPermissionResult(boolean granted) {

    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    /**
     * Posts both end points as longitudeA, latitudeA, longitudeB and latitudeB to the directions
     * URL. The first element of each non-empty array among nearest_landmark_from_transA, transA,
     * transB and nearest_landmark_from_transB becomes a Place. Each one is added to places and the
     * adapter and marked on the map. Requests use the shared queue and carry the stored bearer
     * token when one exists.
     */
    private void searchNav(Double latA,Double lonA,Double latB,Double lonB) {
        JSONObject jsonBody = new JSONObject();
        // With boxed Doubles, put fails only for NaN or infinite values; the failure is ignored
        // and the request still goes out.
        try {

            jsonBody.put("longitudeA",lonA);
            jsonBody.put("latitudeA",latA);
            jsonBody.put("longitudeB",lonB);
            jsonBody.put("latitudeB",latB);
        } catch (Exception e) {

        }


        JsonObjectRequest requester = new JsonObjectRequest(Request.Method.POST, Api.INSTANCE.getDirecteUrl(), jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {

                                // throws when the route has no distance, meaning the destination is within walking distance
                                response.getString("haver_distance");
                                // Each array is read with getJSONArray, so a missing key also
                                // jumps to the catch below and adds the walking placeholder, while
                                // points added before that stay in place.
                                if(response.getJSONArray("nearest_landmark_from_transA").length()>0){
                                    JSONObject firstItem = response.getJSONArray("nearest_landmark_from_transA").getJSONObject(0);
                                    Place place = getPlacefromJson(firstItem, "nearest_landmark_from_transA");
                                    places.add(place);
                                    pointsadapter.add(place);
                                    // Route points use the same icon as the two end markers placed
                                    // in onMapReady.
                                    map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(place.getLat()),Double.parseDouble(place.getLon()))).icon(icon));

                                }
                                if(response.getJSONArray("transA").length()>0){
                                    JSONObject firstItem = response.getJSONArray("transA").getJSONObject(0);
                                    Place place = getPlacefromJson(firstItem, "transA");
                                    pointsadapter.add(place);
                                    places.add(place);
                                    map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(place.getLat()),Double.parseDouble(place.getLon()))).icon(icon));
                                }
                                if(response.getJSONArray("transB").length()>0){
                                    JSONObject firstItem = response.getJSONArray("transB").getJSONObject(0);
                                    Place place = getPlacefromJson(firstItem, "transB");
                                    places.add(place);
                                    pointsadapter.add(place);
                                    map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(place.getLat()),Double.parseDouble(place.getLon()))).icon(icon));
                                }
                                if(response.getJSONArray("nearest_landmark_from_transB").length()>0){
                                    JSONObject firstItem = response.getJSONArray("nearest_landmark_from_transB").getJSONObject(0);
                                    Place place = getPlacefromJson(firstItem, "nearest_landmark_from_transB");
                                    places.add(place);
                                    pointsadapter.add(place);
                                    map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(place.getLat()),Double.parseDouble(place.getLon()))).icon(icon));
                                }




                                // One refresh after all additions. LatLngMap then limits the
                                // camera, and collapsing the sheet runs collapseMap, which frames
                                // mLocationList only if mLocation was already consumed.
                                pointsadapter.notifyDataSetChanged();
                                LatLngMap();

                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Only the first and seventh arguments are set, which in
                                // getPlacefromJson's argument order are the address and area
                                // slots; the coordinates are empty and no marker is added.
                                Place place = new Place("Walk", "","","", "", "","Destination Is in Walking Distance", "", "", "", "");
                                places.add(place);
                                pointsadapter.add(place);
                                pointsadapter.notifyDataSetChanged();


                            }

                        } else {
                            Toast.makeText(LanneliaDirectionsActivity.this, "Network error", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs first, then branches on the HTTP status.
                JsonUtils.logResponse(error, LanneliaDirectionsActivity.this);
                // Errors without a networkResponse, such as connection failures, get the generic
                // message.
                if (error != null && error.networkResponse != null) {
                    int responseCode = error.networkResponse.statusCode;
                    switch (responseCode) {
                        case 401:
                            ViewDialog dialog = new ViewDialog();
                            dialog.showauthfailureDialog(LanneliaDirectionsActivity.this);
                            break;
                        // A 500 is shown the same way as a reply without haver_distance, as the
                        // walking-distance placeholder.
                        case 500:
                            Place place = new Place("Walk", "", "", "", "", "", "Destination Is in Walking Distance", "", "", "", "");
                            places.add(place);
                            pointsadapter.add(place);
                            pointsadapter.notifyDataSetChanged();
                            break;
                        default:
                            Toast.makeText(LanneliaDirectionsActivity.this, "Server connection problem, please try again after some time.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LanneliaDirectionsActivity.this, "problem connecting to server", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if(!LanneliaDirectionsActivity.this.token.equals("")){
                    // Lower-case "bearer" scheme followed by the raw token.
                    params.put("Authorization", "bearer "+LanneliaDirectionsActivity.this.token);
                }

                return params;
            }

        };
        // Runs asynchronously; Volley delivers both listeners on the main thread, so they can
        // touch views and the map directly.
        queue.add(requester);
    }
    public void LatLngMap(){
        // Reads exactly the first four entries of places, each with parseable coordinates. They are
        // the points appended by the response handler in the order landmark A, transA, transB,
        // landmark B; when the reply left one out, the route area is not set.
        if (places.size() < 4) return;
        points.add(new LatLng( Double.parseDouble(places.get(0).getLat()),Double.parseDouble(places.get(0).getLon())));
        points.add(new LatLng( Double.parseDouble(places.get(1).getLat()),Double.parseDouble(places.get(1).getLon())));
        points.add(new LatLng( Double.parseDouble(places.get(2).getLat()),Double.parseDouble(places.get(2).getLon())));
        points.add(new LatLng( Double.parseDouble(places.get(3).getLat()),Double.parseDouble(places.get(3).getLon())));
        // The sheet's camera frames these points.
        mLocationList.addAll(points);

        LatLngBounds bounds = new LatLngBounds.Builder()
                .includes(points)
                .build();

        // The camera's centre is held inside the box around the four points, so panning cannot
        // move the target outside the route area.
        map.setLatLngBoundsForCameraTarget(bounds);
    }
    /**
     * Builds a Place from one element of a route array.
     */
    private Place getPlacefromJson(JSONObject jsonObject, String type) {
        Place place = null;
        String longitude = "";
        String latitude = "";
        String address = "";
        String business_name = "";
        String uCode = "";
        String area = "";
        String city = "";
        String postCode = "";
        String pType = "";
        String subType = "";
        String distance = "";
        String contact_phone = "";


        try {
            longitude = jsonObject.getString("longitude");
            latitude = jsonObject.getString("latitude");
            // Keeps only the text before the first comma, so "House 5, Road 2, Town" becomes
            // "House 5"; a missing Address key throws and leaves place null.
            address = jsonObject.getString("Address").split(",")[0];
            // business_name, area, city, postCode, pType, subType and the phone are optional.
            // uCode and distance must be present, or the method returns null.
            if (jsonObject.has("business_name")) {
                business_name = jsonObject.getString("business_name");
            }
            uCode = jsonObject.getString("uCode");
            area = jsonObject.optString("area");
            city = jsonObject.optString("city");
            postCode = jsonObject.optString("postCode");
            pType = jsonObject.optString("pType");
            subType = jsonObject.optString("subType");
            distance = jsonObject.getString("distance");
            contact_phone = jsonObject.optString("contact_person_phone");

            // The string distance is scaled by 1000: "1.25" gives 1250.0.
            float dist = Float.parseFloat(distance) * 1000;
            // The constructor takes longitude before latitude.
            place = new Place(address, business_name, longitude, latitude, uCode, city, area, postCode, pType, subType, contact_phone);
            place.setDistance(dist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when a required key is missing. Otherwise it is a Place built from the object's
        // fields, an optional one missing as "".
        return place;
    }

    /* Map Section */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Stored first, because enableLocation and the route markers both need it.
        this.map = mapboxMap;
        enableLocation();

        // All four extras are required; without them the screen shows only the map and the
        // location layer.
        if (getIntent().hasExtra("LatA")&& getIntent().hasExtra("LonA") && getIntent().hasExtra("LatB")&& getIntent().hasExtra("LonB"))
        {
            // The 0 defaults never apply, since every key was checked with hasExtra.
            Double latA = getIntent().getDoubleExtra("LatA",0);
            Double lonA = getIntent().getDoubleExtra("LonA",0);
            Double latB = getIntent().getDoubleExtra("LatB",0);
            Double lonB = getIntent().getDoubleExtra("LonB",0);
            map.addMarker(new MarkerOptions().position(new LatLng(latA, lonA)).icon(icon));
            map.addMarker(new MarkerOptions().position(new LatLng(latB, lonB)).icon(icon));

            // Jumps without animation to point A at the current zoom; the sheet collapse after the
            // reply frames the route.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latA,lonA)));
            searchNav(latA,lonA,latB,lonB);
        }

    }
    /**
     * Starts the engine and the location layer only when permission is already granted; otherwise
     * it asks for permission and creates neither.
     */
    private void enableLocation() {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine();
            // The plugin is handed the engine, so initializeLocationEngine runs first.
            locationPlugin = new LocationLayerPlugin(mapView, map, locationEngine);
            // COMPASS mode draws the user's bearing as well as the position.
            locationPlugin.setRenderMode(RenderMode.COMPASS);
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    // for getting locations
    @SuppressWarnings({"MissingPermission"})
    private void initializeLocationEngine() {
        // The best available engine at high accuracy; onDestroy deactivates it.
        locationEngine = new LocationEngineProvider(this).obtainBestLocationEngineAvailable();
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        // onConnected wires the locate button, and an engine may report it within activate, so
        // this screen listens from the start, with or without a last location.
        locationEngine.addLocationEngineListener(this);
        locationEngine.activate();
        //************************map current location parameter ***************************//

        Location lastLocation = locationEngine.getLastLocation();
        // A cached fix becomes mLocation, so the first sheet collapse or hide zooms to the user
        // rather than the route.
        if (lastLocation != null) {
            originLocation = lastLocation;
            mLocation = new LatLng(originLocation.getLatitude(), originLocation.getLongitude());
            Log.d("SearchViewLastLocation:", "SearchView Lat: " + originLocation.getLatitude() + "Lon: " + originLocation.getLongitude());

        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected() {
        // Updates start once the engine is connected; onStart requests them again after a stop.
        locationEngine.requestLocationUpdates();
        // The button listener is installed here, so the button does nothing until the engine
        // connects.
        FAB = findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set camera to current location
                Location lastLocation = locationEngine.getLastLocation();
                if (lastLocation != null) {
                    originLocation = lastLocation;
                    setCameraPosition(originLocation);
                } else {
                    // With no cached fix yet, it asks for updates so a later tap can find one.
                    locationEngine.requestLocationUpdates();
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            originLocation = location;
            mLocation = new LatLng(originLocation.getLatitude(), originLocation.getLongitude());
            locationEngine.removeLocationEngineListener(this);
        }
    }
    /*Current location set*/
    private void setCameraPosition(Location location) {
        // Zoom 13 matches the LocationTask listener.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 13));
    }

    @Override
    public void onPlaceItemSelected(Place place, int position) {

    }

    @Override
    @SuppressWarnings({"MissingPermission"})
    protected void onStart() {
        super.onStart();
        // The engine and plugin exist only after onMapReady found permission granted, so both are
        // null-checked; the MapView always gets the call.
        if (locationEngine != null) {
            locationEngine.requestLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin.onStart();
        }
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationEngine != null) {
            // Stops updates while the screen is not visible; onStart requests them again.
            locationEngine.removeLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is deactivated after the map view has been torn down.
        mapView.onDestroy();
        if (locationEngine != null) {
            locationEngine.deactivate();
        }
    }

    /**
     * MapView needs each activity lifecycle event forwarded to manage its rendering surface and
     * resources; this override and the ones below only forward.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map view's state so mapView.onCreate can restore it from savedInstanceState.
        mapView.onSaveInstanceState(outState);
    }

}
