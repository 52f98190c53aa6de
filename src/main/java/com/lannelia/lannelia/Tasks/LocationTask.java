/*
 * Gets one fresh device location and asks the server for address lookups, reporting results
 * through an optional LocationTaskListener. A location fix follows this path: displayLocation
 * checks runtime permission, checkForLocationsettings asks Play services whether the device
 * settings meet the request, getLastLocation starts high-accuracy updates with a 10 second
 * timeout, and onLocationChanged forwards the first fix and stops. The isactive flag is set when
 * updates start and cleared by stoptask, and it controls whether a fix is delivered, so later
 * fixes are dropped. Each of the three lookup methods puts one Volley request on the shared queue
 * and reports its parsed result to the listener.
 */
package com.lannelia.lannelia.Tasks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.RoomDB.Place;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationTask {
    private static final String TAG = "LocationTask";
    Context context;
    /**
     * Request code 2 goes with the settings dialog, so the Activity's onActivityResult can tell
     * this result apart from others.
     */
    public int REQUEST_CHECK_SETTINGS = 2;
    /**
     * Request code 1 goes with requestPermissions, and the grant result reaches the Activity's
     * onRequestPermissionsResult with it.
     */
    public int REQUEST_CHECK_PERMISSION = 1;

    private LocationTaskListener listener;
    private Handler handler;
    /**
     * True only between getLastLocation starting updates and the next stoptask; onLocationChanged
     * forwards a fix only while it is set.
     */
    private boolean isactive;
    private final LocationRequest mLocationRequest;

    private FusedLocationProviderClient mFusedLocationClient;


    /**
     * Play services may deliver several locations in one batch, and each goes to
     * onLocationChanged, but the first one stops the task, so later ones in the batch are not
     * forwarded.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                onLocationChanged(location);
            }
        }
    };

    /**
     * Leaves listener null, so every listener callback in this class is skipped for this instance.
     */
    public LocationTask(Context context) {
        this.context = context;
        this.isactive = false;

        // Updates come every 5000 ms, at most every 3000 ms, only after moving 5 metres, from the
        // most accurate source; checkForLocationsettings tests the device against these same
        // values.
        this.mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setSmallestDisplacement(5f);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Handler() binds to the Looper of the thread that builds this object, so construction
        // needs a thread with a Looper, and the 10 second timeout runs there.
        handler = new Handler();

    }

    /**
     * Same set-up as the other constructor, plus the listener that receives fixes, addresses,
     * distances and progress events.
     */
    public LocationTask(Context context, LocationTaskListener listener) {
        this.context = context;
        this.listener = listener;

        this.isactive = false;

        this.mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setSmallestDisplacement(5f);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        handler = new Handler();

    }

    /**
     * Starts the location flow by handing straight to displayLocation.
     */
    public synchronized void buildGoogleApiClient() {
        displayLocation();
    }

    public void displayLocation() {

        // Goes on if either fine or coarse permission is granted, and asks only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The cast needs context to be an Activity, or it throws ClassCastException; the flow
            // stops here and goes on only if displayLocation or checkForLocationsettings is called
            // again.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CHECK_PERMISSION);
        } else {
            checkForLocationsettings();

        }
    }

    public void checkForLocationsettings() {
        // Builds the check from mLocationRequest, so the device is tested against the same
        // accuracy and intervals the updates will use.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException, which sends control to
                    // the catch block.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                    getLastLocation();
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED is handled; any other status code ends the flow
                    // with no listener call.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Shows the system dialog for turning location on; the user's
                                // choice reaches the Activity's onActivityResult with
                                // REQUEST_CHECK_SETTINGS, and this class does not restart updates
                                // by itself.
                                resolvable.startResolutionForResult(
                                        (Activity) context,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Ignore.
                            }
                            break;
                    }
                }
            }
        });

    }

    /**
     * Starts live updates rather than reading a cached fix; the lint warning is suppressed because
     * permission is checked just below, and if neither permission is granted the method does
     * nothing.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            // Set before requesting updates so that the first fix to arrive is forwarded.
            isactive = true;
            // With a null Looper the callback runs on the calling thread's Looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null /* Looper */);
            // Gives up after 10000 ms: if no fix has come by then, stoptask ends the updates and
            // the listener is not called.
            handler.postDelayed(new Runnable() {
                public void run() {
                    stoptask();
                }
            }, 10000);


        }

    }

    /**
     * Clears isactive, stops updates, and through removeCallbacksAndMessages(null) drops every
     * pending runnable on the handler, including the 10 second timeout; it runs from the timeout,
     * from onLocationChanged, or from a caller.
     */
    public void stoptask() {
        isactive = false;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reverse-geocodes a coordinate with one GET and reports the first place in the returned
     * array; for example 23.78 and 90.4 give "?latitude=23.78&longitude=90.4". showProgress
     * follows the enqueue, while hideProgress only follows a parsed or unparsable response, not a
     * network error or a response dropped because the Activity closed.
     */
    public void getAddress(double latitude, double longitude) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The token is read on every call; a missing token gives "" and the request goes out with
        // no Authorization header.
        String token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        RequestQueue mRequestQueue = RequestQueueSingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.INSTANCE.getrevgeourl() + "?latitude=" + latitude + "&longitude=" + longitude, response -> {
            // Drops the response if the Activity is finishing or destroyed; isDestroyed needs API
            // 17 (JELLY_BEAN_MR1), so on older versions no check is made at all.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
            }


            try {
                JSONArray jsonArray = new JSONArray(response);

                // Only the first element is used; an empty array makes getJSONObject(0) throw
                // JSONException, which sends the same "not covered" failure as a null place.
                Place place = JsonUtils.getPlace(jsonArray.getJSONObject(0));
                if (place != null && listener!=null) {
                    listener.reversedAddress(place);
                } else if (listener != null) {
                    listener.onreverseFailed("this area is yet to be covered");
                }
            } catch (JSONException e) {
                Log.d(TAG, "" + e.getMessage()
                );
                if (listener != null) {
                    listener.onreverseFailed("this area is yet to be covered");
                }
            }
            if (listener != null) {
                listener.hideProgress();

            }

        }, error -> {
            // Network and HTTP errors are logged and turned by JsonUtils.handleResponse2 into the
            // message for onreverseFailed; hideProgress is not called on this path.
            JsonUtils.logResponse(error,context.getApplicationContext());
            if (listener != null) {
                listener.onreverseFailed(JsonUtils.handleResponse2(error, context.getApplicationContext()));
                Log.d("Saved","clickplace Details 3");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The header is added only for a non-empty token, with the scheme sent in
                // lowercase as "bearer".
                if (!token.equals("")) {
                    params.put("Authorization", "bearer " + token);

                }
                return params;
            }
        };
        mRequestQueue.add(stringRequest);

        if (listener != null) {
            listener.showProgress();

        }
    }

    /**
     * Looks up a place by code, which is appended to the search URL as it is, with no encoding.
     * Only a parsed non-null place reaches geoAddress; a null place, a parse error or a network
     * error gives no listener call, and no progress events are sent.
     */
    public void getAddressByGeoCode(String geoCode) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        RequestQueue mRequestQueue = RequestQueueSingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.INSTANCE.getUrl_geo_search() + geoCode, response -> {

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                Place place = JsonUtils.getPlace(jsonObject);
                if (place != null) {
                    if (listener != null) {
                        listener.geoAddress(place);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }




        }, error -> {
            // Errors are only logged and passed to JsonUtils.handleResponse, and the listener is
            // not told.
            JsonUtils.logResponse(error,context.getApplicationContext());
            JsonUtils.handleResponse(error, context.getApplicationContext());
            Log.d("Saved","clickplace Details 1");

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                if (!token.equals("")) {
                    params.put("Authorization", "bearer " + token);

                }
                return params;
            }
        };
        mRequestQueue.add(stringRequest);

    }

    /**
     * Asks the server for the distance between two points; (23.7, 90.4) to (23.8, 90.41) gives a
     * URL ending ".../23.7,90.4/23.8,90.41". Unlike the other lookups, it sends no Authorization
     * header.
     */
    public void getAddressDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        RequestQueue mRequestQueue = RequestQueueSingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.INSTANCE.getUrl_destinatination_distance() + fromLatitude + "," + fromLongitude + "/" + toLatitude + "," + toLongitude, response -> {

            // The shared local flag is cleared on any response before the Activity check, so it
            // changes even when the result is thrown away; the error branch sets it to true.
            Api.INSTANCE.setLocal(false);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                }
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                String distance = "";
                // A response with no distance key still calls getDistance, with an empty string.
                if (jsonObject.has("distance")) {
                    distance = jsonObject.getString("distance");
                }

                if (listener != null) {
                    listener.getDistance(distance);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            JsonUtils.handleResponse(error, context.getApplicationContext());
            Api.INSTANCE.setLocal(true);
            Log.d("Saved","clickplace Details 2");

        });
        mRequestQueue.add(stringRequest);


    }


    /**
     * Cancels every request on the shared queue whose tag is "addressreq".
     */
    public void cancelRevGeo() {
        RequestQueue mRequestQueue = RequestQueueSingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        mRequestQueue.cancelAll("addressreq");
    }

    /**
     * Public, so a caller can pass in a location directly, but it forwards only while isactive is
     * set; in a batch of two fixes the first is forwarded, stoptask clears isactive, and the
     * second is dropped.
     */
    public void onLocationChanged(Location location) {
        // Updates stop on the first fix, so each run of the flow forwards at most one location.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        if (listener != null && isactive) {
            listener.OnLocationChanged(location);
        }
        stoptask();

    }

    private void getaddressG(double latitude, double longitude) {

    }

}
