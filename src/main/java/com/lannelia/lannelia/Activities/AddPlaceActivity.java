/*
 * Lets the user enter a place's details and post them to the server, either as a new place or as
 * an edit of an existing one. onCreate reads the stored token, fills the fields and the shown
 * position from the intent's Place or from the device's location, and wires the save button. The
 * save handler checks the required fields and a position before send builds a form POST. A
 * successful add opens AddDoneActivity with the server's code and points; a successful edit only
 * shows a toast and closes.
 */
package com.lannelia.lannelia.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an own place, or edits one when started with "place_details". A new place is placed at
 * the device's last known location, an edited one keeps its own position.
 */
public class AddPlaceActivity extends AppCompatActivity {
    private EditText address, area, city, postcode, type, subtype, phone;
    private TextView position;
    private Button save;
    private Place place;
    /**
     * Both start empty and stay empty when no Place came with the intent and lastLocation finds no
     * fix; the save handler then refuses to send.
     */
    private String lat = "", lon = "";
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty token means no stored login; getHeaders then sends no Authorization header.
        token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        address = findViewById(R.id.editTextAddPlaceAddress);
        area = findViewById(R.id.editTextAddPlaceArea);
        city = findViewById(R.id.editTextAddPlaceCity);
        postcode = findViewById(R.id.editTextAddPlacePostcode);
        type = findViewById(R.id.editTextAddPlaceType);
        subtype = findViewById(R.id.editTextAddPlaceSubtype);
        phone = findViewById(R.id.editTextAddPlacePhone);
        position = findViewById(R.id.textViewAddPlacePosition);
        save = findViewById(R.id.buttonAddPlaceSave);

        // Null when the intent has no "place_details" extra, which selects add mode here and in
        // send.
        place = (Place) getIntent().getSerializableExtra("place_details");
        if (place != null) {
            address.setText(place.getAddress());
            area.setText(place.getArea());
            city.setText(place.getCity());
            postcode.setText(place.getPostalcode());
            type.setText(place.getPtype());
            subtype.setText(place.getSubType());
            phone.setText(place.getPhoneNumber());
            lat = place.getLat();
            lon = place.getLon();
        } else {
            Location location = lastLocation();
            if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lon = String.valueOf(location.getLongitude());
            }
        }
        // With no position known this shows just ", ".
        position.setText(lat + ", " + lon);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only address and type are required; the other fields may be blank and are then
                // posted as empty strings.
                if (address.getText().toString().trim().isEmpty() || type.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_place_fill_fields), Toast.LENGTH_SHORT).show();
                } else if (lat.isEmpty() || lon.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_place_no_position), Toast.LENGTH_SHORT).show();
                } else {
                    send();
                }
            }
        });
    }

    private Location lastLocation() {
        // Returns null unless fine or coarse location was already granted; no permission is asked
        // for here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried, and the first one with any cached fix wins, however
        // old that fix is.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Adds when no place came with the intent, otherwise edits that place by its id.
     */
    private void send() {
        // The edit URL is the edit base with the place's pid appended, for example the base
        // followed by "42".
        String url = place == null ? Api.INSTANCE.getUrl_add_place() : Api.INSTANCE.getUrl_edit_place() + place.getPid();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // An add answer must be JSON with "uCode", "points" and "total_points"; if it
                    // is not, or a key is missing, the raw answer is shown and the screen stays
                    // open.
                    if (place == null) {
                        try {
                            JSONObject added = new JSONObject(response);
                            // Set before finish so the caller receives RESULT_OK; the edit branch
                            // sets no result.
                            setResult(RESULT_OK);
                            Intent intent = new Intent(AddPlaceActivity.this, AddDoneActivity.class);
                            intent.putExtra("code", added.getString("uCode"));
                            intent.putExtra("points", added.getString("points"));
                            intent.putExtra("totalPoints", added.getString("total_points"));
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_place_updated), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, error -> JsonUtils.showServerMessage(error, getApplicationContext())) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Texts are trimmed as they are read; lat and lon go out as the strings stored in
                // onCreate.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Address", address.getText().toString().trim());
                params.put("area", area.getText().toString().trim());
                params.put("city", city.getText().toString().trim());
                params.put("postCode", postcode.getText().toString().trim());
                params.put("pType", type.getText().toString().trim());
                params.put("subType", subtype.getText().toString().trim());
                params.put("contact_person_phone", phone.getText().toString().trim());
                params.put("latitude", lat);
                params.put("longitude", lon);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The scheme is written as lowercase "bearer" followed by a space and the token.
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        // The request joins the app-wide queue from RequestQueueSingleton.
        RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
}
