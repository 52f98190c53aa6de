/*
 * Shows the user's saved home and work places and keeps a local copy of them. onCreate reads the
 * stored home and work codes from shared preferences and calls generatelist for each. generatelist
 * queries the server, replaces the "home" and "work" rows in the local Room table with the
 * returned places, stores the first place's code back into preferences and fills the two labels.
 * If the request fails, it observes those local rows instead. The cards open SearchPlaceActivity
 * with an ADD_HOME or ADD_WORK flag, and the share rows send the stored code appended to the share
 * URL.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHomeWorkActivity extends AppCompatActivity {
    CardView addHome, addWork;
    Button back;
    TextView tvhome, tvwork;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Button shareHome, shareWork;
    LinearLayout layoutShareHome, layoutShareWork;
    private AppDatabase appDatabase;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_work);
        // The queue must be fetched before the generatelist calls below, which use it.
        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue();
        addHome = findViewById(R.id.cardViewHome);
        addWork = findViewById(R.id.cardViewWork);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        // The token defaults to an empty string, and in that case getHeaders sends no
        // Authorization header.
        token = prefs.getString(Api.INSTANCE.getTOKEN(),"");
        tvhome = findViewById(R.id.textViewHome);
        tvwork = findViewById(R.id.textViewWork);
        back = findViewById(R.id.buttonBack);
        shareHome=findViewById(R.id.btnShareHome);
        shareWork=findViewById(R.id.btnShareWork);
        layoutShareHome=findViewById(R.id.layoutShareHome);
        layoutShareWork=findViewById(R.id.layoutShareWork);
        // The database must be set before generatelist, because both of its callbacks use it.
        this.appDatabase = AppDatabase.getInstance(this);

        // Each response carries both the home and work arrays, so either call refreshes both
        // labels and both local lists. A call with an empty stored code sends nothing.
        generatelist(prefs.getString(Api.INSTANCE.getHOME_ID(),""),"Home");
        generatelist(prefs.getString(Api.INSTANCE.getWORK_ID(),""),"Work");
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddHomeWorkActivity.this, SearchPlaceActivity.class);
                // The extra's name tells SearchPlaceActivity which slot to fill; its value is 1.
                i.putExtra("ADD_HOME",1);
                startActivity(i);
            }
        });
        addWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddHomeWorkActivity.this, SearchPlaceActivity.class);
                i.putExtra("ADD_WORK",1);
                startActivity(i);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens MainActivity without finishing, unlike onBackPressed, so this screen
                // stays on the back stack.
                Intent i = new Intent(AddHomeWorkActivity.this, MainActivity.class);
                startActivity(i);

            }
        });
        layoutShareHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read at click time, so it reflects the latest commit from
                // generatelist. An empty code shares the bare URL.
                String code = prefs.getString(Api.INSTANCE.getHOME_ID(), "");
                shareAction(code);
            }
        });
        layoutShareWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = prefs.getString(Api.INSTANCE.getWORK_ID(), "");
                shareAction(code);
            }
        });
    }
    private RequestQueue queue;
    private String token;
    /**
     * Sends one authorised GET for the given code, with results handled asynchronously in the
     * listeners below. The type argument is not read; both home and work are handled from every
     * response.
     */
    public void generatelist(String code, String type) {
        // Cancels any queued request tagged "search" before a new one is added.
        queue.cancelAll("search");
        if (code.length() > 0) {
            StringRequest req;
            // A GET carries no getParams, so the search code goes in the query.
            req = new StringRequest(Request.Method.GET, Api.INSTANCE.getUrl_get_home() + "?search=" + code,
                    response ->
                    {
                        try {
                            JSONObject jMainObject = new JSONObject(response);
                            // getJSONArray throws if either key is missing, which skips all saving
                            // and label updates and jumps to the catch.
                            JSONArray homeArray = jMainObject.getJSONArray("home");
                            JSONArray workArray = jMainObject.getJSONArray("work");
                            ArrayList<Place> homeList = JsonUtils.getPlaces(homeArray);
                            ArrayList<Place> workList = JsonUtils.getPlaces(workArray);
                            for(int i = 0 ; i < homeList.size() ; i++){
                                Log.d("Add","Home newPlace: " + homeList.get(i) );
                            }
                            ArrayList<Place> saveHomeList = new ArrayList<>();
                            for(int i = 0 ; i < homeList.size() ; i++){
                                Place place = homeList.get(i);
                                // The copy forces the type to "home" so that deleteType and
                                // getLivePlaces can select these rows.
                                Place newHomePlace = new Place(place.getPid(),place.getAddress(),place.getBusinessName(),
                                        place.getLon(),place.getLat(),place.getCode(),"home",place.getCity(),place.getArea(),place.getPostalcode(),place.getPtype(),place.getSubType(),place.getPhoneNumber());

                                saveHomeList.add(newHomePlace);
                                Log.d("SavePlaceLocal","Home insert: " + saveHomeList);
                            }
                            // Room refuses queries on the main thread, so each save runs on its
                            // own background executor. Delete runs before insert inside one task,
                            // so a type's old rows are gone before its new ones are added. The
                            // home and work tasks have no fixed order relative to each other.
                            Executors.newSingleThreadExecutor().execute(() -> {
                                appDatabase.placeDao().deleteType("home");
                                appDatabase.placeDao().insertList(saveHomeList);
                            });

                            ArrayList<Place> saveWorkList = new ArrayList<>();
                            for(int i = 0 ; i < workList.size() ; i++){
                                Place place = workList.get(i);
                                Place newWorkPlace = new Place(place.getPid(),place.getAddress(),place.getBusinessName(),
                                        place.getLon(),place.getLat(),place.getCode(),"work",place.getCity(),place.getArea(),place.getPostalcode(),place.getPtype(),place.getSubType(),place.getPhoneNumber());
                                saveWorkList.add(newWorkPlace);
                                Log.d("SavePlaceLocal","Work insert: " + saveWorkList);
                            }
                            Executors.newSingleThreadExecutor().execute(() -> {
                                appDatabase.placeDao().deleteType("work");
                                appDatabase.placeDao().insertList(saveWorkList);
                            });

                            // Only the first returned place is stored in preferences and shown;
                            // any further places exist only in the local table.
                            if (homeArray.length() >= 1) {
                                Place homePlace = homeList.get(0);
                                Log.d("Add", "Home: " + homePlace.getAddress());
                                editor.putString(Api.INSTANCE.getHOME_ID(), homePlace.getCode());
                                // An address equal to the text "null" counts as absent, and the
                                // business name takes its place; e.g. name "Cafe", area "Centre",
                                // city "Town" gives "Cafe, Centre, Town".
                                if (homePlace.getAddress().equals("null")) {
                                    tvhome.setText(homePlace.getBusinessName() + ", " + homePlace.area + ", " + homePlace.city);
                                } else {
                                    tvhome.setText(homePlace.getAddress() + ", " + homePlace.area + ", " + homePlace.city);
                                }
                                // commit writes synchronously on the calling thread, so the code
                                // is stored before the share rows can read it.
                                editor.commit();
                            }
                            if (workArray.length() >= 1) {
                                Place workPlace = workList.get(0);
                                Log.d("Add", "Work: " + workPlace.getAddress());
                                editor.putString(Api.INSTANCE.getWORK_ID(), workPlace.getCode());
                                if (workPlace.getAddress().equals("null")) {
                                    tvwork.setText(workPlace.getBusinessName() + ", " + workPlace.area + ", " + workPlace.city);
                                } else {
                                    tvwork.setText(workPlace.getAddress() + ", " + workPlace.area + ", " + workPlace.city);
                                }
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            // On a parse failure the labels and local rows are left unchanged.
                            JSONObject error = null;
                            try {
                                error = new JSONObject(response);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }
                    }, error -> {
                // Error path: reports the failure, then shows whatever home and work rows the
                // earlier successful responses saved locally.
                JsonUtils.handleResponse(error,getApplicationContext());
                        JsonUtils.logResponse(error,getApplicationContext());

                        // Fall back to the locally saved places when the request fails
                        appDatabase.placeDao().getLivePlaces("work").observe(this, new Observer<List<Place>>() {
                            @Override
                            public void onChanged(List<Place> places) {
                                // With no saved row the label keeps its current text.
                                if(places.size() > 0){
                                    Place workPlace = places.get(0);
                                    Log.d("SavePlaceLocal","Work: " + workPlace.getAddress());
                                    editor.putString(Api.INSTANCE.getWORK_ID(), workPlace.getCode());
                                    if(workPlace.getAddress().equals("null")) {
                                        tvwork.setText(workPlace.getBusinessName() + ", " + workPlace.area + ", " + workPlace.city);
                                    } else {
                                        tvwork.setText(workPlace.getAddress() + ", " + workPlace.area + ", " + workPlace.city);
                                    }
                                }

                            }
                        });

                // Same fallback for the home slot. The LiveData is bound to this activity's
                // lifecycle, so onChanged runs only while it is started and again on each later
                // change to the rows.
                appDatabase.placeDao().getLivePlaces("home").observe(this, new Observer<List<Place>>() {
                            @Override
                            public void onChanged(List<Place> places) {
                                if(places.size() > 0) {
                                    Place homePlace = places.get(0);

                                    Log.d("SavePlaceLocal","Home: " + homePlace.getAddress());
                                    editor.putString(Api.INSTANCE.getHOME_ID(), homePlace.getCode());
                                    if(homePlace.getAddress().equals("null")) {
                                        tvhome.setText(homePlace.getBusinessName() + ", " + homePlace.area + ", " + homePlace.city);
                                    } else {
                                        tvhome.setText(homePlace.getAddress() + ", " + homePlace.area + ", " + homePlace.city);
                                    }
                                }

                            }
                        });

           })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if(!token.equals("")){
                        params.put("Authorization", "bearer " + token);
                    }
                    return params;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    //returning parameters
                    params.put("search", code);
                    return params;
                }
            };
            // Volley delivers the response and error listeners on the main thread, which is why
            // they can set the TextViews directly.
            queue.add(req);
        }
    }

    /**
     * Shares the share URL with the given code appended as plain text, using an implicit send
     * intent started without a chooser.
     */
    private void shareAction(String code) {
        Bundle params = new Bundle();
        params.putString("share_code", code);
        // Create the text message with a string
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Api.INSTANCE.getUrl_share_code() + code);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Starts MainActivity and finishes this one after the default back handling, so this screen is
     * removed from the back stack.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent i=new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * This and the following lifecycle overrides only forward to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
