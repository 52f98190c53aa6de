/*
 * Shows the user's profile: name, email, phone and a round one-letter avatar read from default
 * SharedPreferences, plus counts of places stored locally with the types "own" and "saved" in the
 * Room database. onCreate gets the database instance and wires the back button. It then calls init
 * to bind the views and the change-password link, and only after that getuserinfo, which fills
 * those views. Swapping those two calls would make getuserinfo call setText on null views.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private TextView changePass, pointview;
    private ImageView levelpic;
    private String name, email, phone;
    private ImageView UserImage;
    private AppDatabase appDatabase;
    private Button back;
    private TextView  emailview, phoneview, totalpointview, leveltext, userName, ownPlace, savedPlace;
    private long ownNumber,savedNumber;
    private String points;

    /**
     * Keys into the default SharedPreferences; they must match the keys used wherever these values
     * are written.
     */
    protected String NAME = "name";
    protected String EMAIL = "email";
    protected String POINTS = "points";
    protected String PHONE = "phone";
    protected String SPENT_POINTS = "redeemed_points";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        appDatabase = AppDatabase.getInstance(this);
        back = findViewById(R.id.buttonBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a new MainActivity rather than calling finish().
                Intent intent=new Intent(ProfileActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

        init();

        getuserinfo();


    }

    private void init() {

        emailview = findViewById(R.id.textView_email);
        phoneview = findViewById(R.id.textView_phone);
        UserImage = findViewById(R.id.profilePicture);
        changePass = findViewById(R.id.change_passlink);
        userName = findViewById(R.id.userName);
        ownPlace = findViewById(R.id.tvOwnPlaces);
        savedPlace = findViewById(R.id.tvSavedPlaces);

        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangePassActivity.class);
                startActivity(intent);
            }
        });
    }


    private void getuserinfo() {

        // Missing keys fall back to an empty name and email, "0" points and "N/A" phone. Points
        // are read with getString, so a value stored under that key as another type would make
        // this call throw ClassCastException.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        name = defaultSharedPreferences.getString(NAME, "");
        Log.d("name","name: " +name);
        email = defaultSharedPreferences.getString(EMAIL, "");
        points = defaultSharedPreferences.getString(POINTS, "0");
        phone = defaultSharedPreferences.getString(PHONE, "N/A");


        List<Place> ownPlaces = new ArrayList<>();
        List<Place> savedPlaces = new ArrayList<>();
        // These assignments replace the empty lists created above. Only the sizes are used, and
        // each query filters on the literal type string "own" or "saved".
        ownPlaces = appDatabase.placeDao().getPlacesByType("own");
        savedPlaces = appDatabase.placeDao().getPlacesByType("saved");

        // avatar shows the first letter of the name, or nothing if no name is stored
        String initial = name.isEmpty() ? "" : String.valueOf(name.charAt(0)).toUpperCase();
        // buildRound draws a filled circle in the avatar colour with the text centred, so a stored
        // name "alice" gives a circle showing "A".
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(initial, getResources().getColor(R.color.avatar_green));



        UserImage.setImageDrawable(drawable);
        userName.setText(name);
        emailview.setText(email);
        phoneview.setText(phone);
        // The counts go through String.valueOf because setText(int) would treat the number as a
        // string resource id. A list of 3 places, for example, shows the text "3" instead of
        // failing to find resource 3.
        ownPlace.setText(String.valueOf(ownPlaces.size()));
        savedPlace.setText(String.valueOf(savedPlaces.size()));


    }


}
