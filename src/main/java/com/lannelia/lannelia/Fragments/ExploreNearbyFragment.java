/*
 * Shows a bottom sheet of nearby place categories in a four-column grid, and tracks the device
 * position so that a chosen category can be searched around it. When the view is created, a
 * LocationTask is started. Each location update stores latitude and longitude in fields and
 * requests a reverse-geocoded address, which fills and reveals the address row. A tapped category
 * is routed by its name: "More" asks the host to show the extended list, "Attractions" starts
 * another activity, and any other category goes to the host with the last stored coordinates. The
 * host activity must implement NearbySerchType, because onAttach casts the context to it.
 */
package com.lannelia.lannelia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.Adapters.TypeListAdapter;
import com.lannelia.lannelia.Ghurbokoi.GhurboKoiActivity;
import com.lannelia.lannelia.Models.Type;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.LocationTask;
import com.lannelia.lannelia.Tasks.LocationTaskListener;

import java.util.ArrayList;

public class ExploreNearbyFragment extends Fragment{

    /**
     * Request code matched in onActivityResult, where a RESULT_OK reply re-runs the location
     * settings check.
     */
    private static final int REQUEST_CHECK_SETTINGS = 11;
    NearbySerchType nearbySerchType;
    private RecyclerView typelist;
    protected String TOKEN ="token";
    private LocationTask getloc;
    /**
     * These stay 0.0 until the first location update, so a category tapped before any fix is sent
     * with coordinates 0.0, 0.0.
     */
    double latitude=0.0;
    double longitude=0.0;
    TextView currentAddress;
    LinearLayout addressContainer;
    /**
     * Callbacks the host activity implements: NearbySearchType receives a chosen category with
     * coordinates, and MoreTypeView is called with true when "More" is tapped.
     */
    public interface NearbySerchType
    {
        void NearbySearchType(Type type, double nlatitude, double nlongitude);
        void MoreTypeView(boolean res);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // NearbySerchType.
        this.nearbySerchType=(NearbySerchType) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bottom_sheet_place_explore, container,false);
        return  root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentAddress=view.findViewById(R.id.tvCurrentAddress);
        addressContainer=view.findViewById(R.id.addressContainer);
        // Kept hidden until reversedAddress delivers the first address.
        addressContainer.setVisibility(View.GONE);
        getloc=new LocationTask(getContext(), new LocationTaskListener() {
            @Override
            public void reversedAddress(Place curplace) {
                // The address, area and city of the reverse-geocoded place are joined with commas
                // into one line.
                String fulladdress = curplace.getAddress()+","+curplace.getArea()+","+curplace.getCity();
                currentAddress.setText(fulladdress);
                if(fulladdress != null)
                    addressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Every location change starts a new reverse-geocoding request, and its result
                // comes back through reversedAddress above.
                getloc.getAddress(location.getLatitude(),location.getLongitude());

            }
        });
        // Starts location retrieval; positions then arrive through OnLocationChanged.
        getloc.displayLocation();
        ArrayList<Type> type =new ArrayList<>();
        type.add(new Type("","Hospital", getString(R.string.hospital),R.drawable.hospital));
        type.add(new Type("","Pharmacy", getString(R.string.pharmacy),R.drawable.pharmacy));
        type.add(new Type("Bank","", getString(R.string.bank), R.drawable.bank));
        // This label must match the "More" string that onTypeSelected compares against; otherwise
        // the entry falls through to a nearby search.
        type.add(new Type("More","", getString(R.string.more),R.drawable.more));

        typelist=view.findViewById(R.id.typelist);
        final TypeListAdapter typeListAdapter=new TypeListAdapter(type,R.layout.typelistitemnearbyplaces, new TypeListAdapter.OnTypeItemSelectListener() {

            @Override
            public void onTypeSelected(Type type) {
                // Dispatch is by exact, case-sensitive name comparison.
                if (type.getName().equals("Attractions")) {
                    Intent intent = new Intent(getContext(), GhurboKoiActivity.class);
                    // The request goes through the activity, so the result for code 23 is
                    // delivered to the activity's onActivityResult.
                    requireActivity().startActivityForResult(intent, 23);
                } else if (type.getName().equals("More")) {
                    nearbySerchType.MoreTypeView(true);
                } else {
                    // Passes the coordinates stored by the latest OnLocationChanged, or 0.0, 0.0
                    // if there has been none.
                    nearbySerchType.NearbySearchType(type, latitude, longitude);
                }
            }
        });
        // Four columns, so the four entries above fill a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        typelist.setLayoutManager(layoutManager);
        typelist.setAdapter(typeListAdapter);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHECK_SETTINGS is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    getloc.checkForLocationsettings();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1){
            // An empty grantResults array, as happens when the request is interrupted, is treated
            // as not granted, and nothing is retried.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getloc.checkForLocationsettings();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
