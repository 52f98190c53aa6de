/*
 * Full-screen dialog that lists extra place categories in a two-column grid. A selected category
 * goes straight to the host activity's NearbySearchType with coordinates 0.0, 0.0, so any position
 * must be supplied by the host. The close button finds this dialog by TAG in the activity's
 * support fragment manager and dismisses it, so the dialog has to be shown under that tag for
 * closing to work. onAttach stores the context and the host callback before onCreateView uses
 * them.
 */
package com.lannelia.lannelia.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelia.lannelia.Adapters.PlaceTypeAdapter;
import com.lannelia.lannelia.Models.Type;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

import java.util.ArrayList;

public class MorePlaceTypeFragment extends DialogFragment {
    /**
     * The close handler looks the dialog up by this tag, so it must be the tag passed when showing
     * it.
     */
    public static String TAG="MorePlaceTypeDialog";
    private RecyclerView typelist;
    private ArrayList<Place> items;
    private PlaceTypeAdapter adapter;
    Context context;
    ExploreNearbyFragment.NearbySerchType nearbySerchType;
    Type type;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless fullscreen theme; onStart also stretches the window to fill the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.more_place_type_dialog, container,false);
        ArrayList<Type> moreList =new ArrayList<>();
        root.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no fragment with TAG is found in the activity's manager, the click does
                // nothing.
                Fragment fragment=requireActivity().getSupportFragmentManager().findFragmentByTag(TAG);
                if(fragment!=null){
                    DialogFragment dialogFragment=(DialogFragment)fragment;
                    dialogFragment.dismiss();
                }
            }
        });
        moreList.add(new Type("Food","", getString(R.string.food),R.drawable.food));
        moreList.add(new Type("Religious Place","", getString(R.string.religious),R.drawable.religion));
        moreList.add(new Type("Attractions","", getString(R.string.attractions),R.drawable.landmark));
        moreList.add(new Type("Education","", getString(R.string.education),R.drawable.education));
        moreList.add(new Type("","Police Station", getString(R.string.policestation),R.drawable.policestation));
        moreList.add(new Type("Hotel","", getString(R.string.hotel),R.drawable.hotel));
        moreList.add(new Type("Public Toilet","", getString(R.string.toilet),R.drawable.toilet));
        moreList.add(new Type("fuel","", getString(R.string.fuel), R.drawable.gas));
        moreList.add(new Type("","BKash", getString(R.string.bkash), R.drawable.bkash));
        moreList.add(new Type("","UCash", getString(R.string.ucash),R.drawable.ucash2));
        moreList.add(new Type("","SureCash", getString(R.string.surecash), R.drawable.surecash));
        moreList.add(new Type("","Parking", getString(R.string.parking), R.drawable.parking));
        moreList.add(new Type("","General Store", getString(R.string.generalStore), R.drawable.commercial));
        moreList.add(new Type("","Market", getString(R.string.market), R.drawable.commercial));
        typelist=root.findViewById(R.id.typelist1);
        // Each tap in the grid reports the tapped Type to the listener below.
        final PlaceTypeAdapter gridTypeAdapter= new PlaceTypeAdapter(moreList,R.layout.moreplacetypelist, new PlaceTypeAdapter.OnPlaceItemSelectListener() {
            @Override
            public void onPlaceItemSelected(Type type) {
                // Coordinates are fixed at 0.0 here instead of using the position tracked by
                // ExploreNearbyFragment.
                nearbySerchType.NearbySearchType(type,0.0,0.0);
            }
        });
        // Uses the context saved in onAttach, which runs before onCreateView; two columns of the
        // fourteen entries give seven rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        typelist.setLayoutManager(layoutManager);
        typelist.setAdapter(gridTypeAdapter);
        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        // The cast throws ClassCastException if the host activity does not implement
        // ExploreNearbyFragment.NearbySerchType.
        nearbySerchType=(ExploreNearbyFragment.NearbySerchType)context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then the resize
        // is skipped.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            // The window exists by onStart, so it can be resized here; MATCH_PARENT in both
            // directions makes it fill the screen.
            dialog.getWindow().setLayout(width, height);
        }
    }
}
