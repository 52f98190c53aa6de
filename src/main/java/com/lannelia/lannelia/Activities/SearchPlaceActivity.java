/*
 * Looks up one place by the text typed into the search box and lists it for picking. A search
 * action calls generatelist, which cancels earlier searches, clears the list and sends a GET with
 * the text appended to the place URL. A tap goes to onPlacePicked, which either returns the place
 * as the activity's result or hands it to PlaceTask; PlaceTask reports back through the
 * AddHomeWorkListener callbacks, which store the code and return to AddHomeWorkActivity.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.AddHomeWorkListener;
import com.lannelia.lannelia.Tasks.JsonUtils;
import com.lannelia.lannelia.Tasks.PlaceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches a place by name or code. Started by MainActivity for result 69, it hands the picked
 * place back under "result"; started by AddHomeWorkActivity with ADD_HOME or ADD_WORK = 1, it
 * sets the picked place as home or work and goes back there.
 */
public class SearchPlaceActivity extends AppCompatActivity implements AddHomeWorkListener {
    private EditText searchText;
    private ListView resultList;
    /**
     * places and labels are parallel lists: the adapter shows labels, and a tapped row's position
     * indexes places.
     */
    private ArrayList<Place> places = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private RequestQueue queue;
    private SharedPreferences prefs;
    private String token;
    /**
     * Remembered so the PlaceTask callbacks, which only get a boolean, know which place's code to
     * store.
     */
    private Place picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        searchText = findViewById(R.id.searchPlaceText);
        resultList = findViewById(R.id.searchPlaceList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        resultList.setAdapter(adapter);

        // Only the keyboard's search action runs a search; other actions return false and keep
        // their default handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                generatelist(searchText.getText().toString().trim());
                return true;
            }
            return false;
        });
        resultList.setOnItemClickListener((parent, view, position, id) -> onPlacePicked(places.get(position)));
    }

    /**
     * Asks the server for the place with this name or code, as MainActivity.generatelist does.
     */
    public void generatelist(String nameOrCode) {
        // Cancels any pending search with the same tag, so an earlier, slower answer cannot add a
        // row after the list was cleared.
        queue.cancelAll("search");
        places.clear();
        labels.clear();
        adapter.notifyDataSetChanged();
        // Blank input leaves the list empty and sends nothing.
        if (nameOrCode.length() > 0) {
            // The text is appended to the place URL as typed.
            StringRequest request = new StringRequest(Request.Method.GET, Api.INSTANCE.getGetplaceurl() + nameOrCode,
                    response -> {
                        try {
                            // One answer yields at most one row, labelled with address and area,
                            // then the code on a second line.
                            Place place = JsonUtils.getPlace(new JSONObject(response));
                            places.add(place);
                            labels.add(place.getAddress() + ", " + place.getArea() + "\n" + place.getCode());
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Not a place: the server's message, or "[]" for no match.
                            String msg = getString(R.string.search_place_not_found);
                            try {
                                // If the answer has no "places"."Message", the default not-found
                                // text is shown.
                                msg = new JSONObject(response).getJSONObject("places").getString("Message");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                // Any network or server error is logged and shown as not found, without the
                // server's message.
                JsonUtils.logResponse(error, this);
                Toast.makeText(getApplicationContext(), getString(R.string.search_place_not_found), Toast.LENGTH_SHORT).show();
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
            // This tag is what cancelAll in the next search matches.
            request.setTag("search");
            queue.add(request);
        }
    }

    private void onPlacePicked(Place place) {
        picked = place;
        // Both extras default to 0; ADD_HOME is checked first, so it wins if both are 1.
        if (getIntent().getIntExtra("ADD_HOME", 0) == 1) {
            // PlaceTask answers through OnAddHomePlace or OnAddWorkPlace on this activity, which
            // stays open until then.
            new PlaceTask(this, this).AddHome(place);
        } else if (getIntent().getIntExtra("ADD_WORK", 0) == 1) {
            new PlaceTask(this, this).AddWork(place);
        } else {
            // The Place travels as a Serializable extra under "result".
            Intent intent = new Intent();
            intent.putExtra("result", place);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void OnAddHomePlace(boolean added) {
        // When the add failed nothing is stored and the user stays on the search screen.
        if (added) {
            // AddHomeWorkActivity loads home and work only when its stored ids are set.
            prefs.edit().putString(Api.INSTANCE.getHOME_ID(), picked.getCode()).commit();
            backToHomeWork();
        }
    }

    @Override
    public void OnAddWorkPlace(boolean added) {
        if (added) {
            // Like home, the place's code is what is stored under the work key.
            prefs.edit().putString(Api.INSTANCE.getWORK_ID(), picked.getCode()).commit();
            backToHomeWork();
        }
    }

    /**
     * AddHomeWorkActivity loads in onCreate, so it is started again with CLEAR_TOP, which
     * recreates it in place of the old one.
     */
    private void backToHomeWork() {
        // CLEAR_TOP clears the activities above an existing AddHomeWorkActivity, so back does not
        // return to this search.
        Intent intent = new Intent(this, AddHomeWorkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
