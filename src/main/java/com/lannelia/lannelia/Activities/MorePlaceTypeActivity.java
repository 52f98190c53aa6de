/*
 * Shows a fixed list of fourteen place categories in a vertical RecyclerView and, when one is
 * tapped, opens MainActivity with that category attached. The list is built once in onCreate from
 * string and drawable resources. PlaceTypeAdapter draws each Type with the moreplacetypelist row
 * layout and reports the tapped item through OnPlaceItemSelectListener, whose callback builds and
 * starts the Intent.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.Adapters.PlaceTypeAdapter;
import com.lannelia.lannelia.Models.Type;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.ArrayList;

public class MorePlaceTypeActivity extends AppCompatActivity {
    private RecyclerView typelist;
    private PlaceTypeAdapter adapter;
    private ArrayList<Place> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);

        // Each Type gets two plain strings, of which exactly one is filled and the other left
        // empty, then a localized label and an icon; the order of the adds is the order shown on
        // screen, and Groceries and Market share the same icon.
        ArrayList<Type> entityList = new ArrayList<>();
        entityList.add(new Type("Hospital", "", getString(R.string.hospital), R.drawable.hospital));
        entityList.add(new Type("", "Pharmacy", getString(R.string.pharmacy), R.drawable.pharmacy));
        entityList.add(new Type("Bank", "", getString(R.string.bank), R.drawable.bank));
        entityList.add(new Type("Education", "", getString(R.string.education), R.drawable.education));
        entityList.add(new Type("", "Police Station", getString(R.string.policestation), R.drawable.policestation));
        entityList.add(new Type("Hotel", "", getString(R.string.hotel), R.drawable.hotel));
        entityList.add(new Type("Public Toilet", "", getString(R.string.toilet), R.drawable.toilet));
        entityList.add(new Type("fuel-Station", "", getString(R.string.fuel), R.drawable.gas));
        entityList.add(new Type("", "BKash", getString(R.string.bkash), R.drawable.bkash));
        entityList.add(new Type("", "UCash", getString(R.string.ucash), R.drawable.ucash2));
        entityList.add(new Type("", "SureCash", getString(R.string.surecash), R.drawable.surecash));
        entityList.add(new Type("", "Parking", getString(R.string.parking), R.drawable.parking));
        entityList.add(new Type("", "Groceries", getString(R.string.generalStore), R.drawable.commercial));
        entityList.add(new Type("Market", "", getString(R.string.market), R.drawable.commercial));
        // The id typelist1 must exist in activity_more_options, otherwise findViewById returns
        // null and setLayoutManager below throws.
        typelist = findViewById(R.id.typelist1);






        // The chosen Type is sent to MainActivity as an extra under the key "Type". Type
        // must therefore be Serializable or Parcelable, and the key must match what the receiver
        // reads.
        PlaceTypeAdapter adapter = new PlaceTypeAdapter(entityList, R.layout.moreplacetypelist, new PlaceTypeAdapter.OnPlaceItemSelectListener() {
            @Override
            public void onPlaceItemSelected(Type type) {
                // A fresh MainActivity is started on every tap, with no Intent flags set here.
                Intent intent = new Intent(MorePlaceTypeActivity.this, MainActivity.class);
                Log.d("MorePlacesTypeActivity",""+type.toString());
                intent.putExtra("Type", type);
                startActivity(intent);

            }
        });

        // RecyclerView draws no rows until it has a layout manager, so this is set before the
        // adapter is attached.
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        typelist.setLayoutManager(manager);
        typelist.setAdapter(adapter);

    }
}
