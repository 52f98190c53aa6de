/*
 * Drives MainActivity under Robolectric on a fixed small screen: the screen as it opens, with the
 * device's address and the explore sheet, the search flow through SearchPlaceActivity and back,
 * and a long press on the map that either shows the nearest place or reports an uncovered area.
 * setUp resets the app and builds the activity with the device placed at LAT, LON. Results arrive
 * asynchronously, so the tests poll through AppHarness.waitFor and read views through the text and
 * placeSheet helpers.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.SearchPlaceActivity;
import com.lannelia.lannelia.Models.Api;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen as it opens, searching a place, and a long press on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    // The device stands on the University of Dhaka, the stand-in's nearest place there.
    private static final double LAT = 23.7340, LON = 90.3928;
    /**
     * Compared exactly, commas and the repeated area included, in both the search box and the
     * explore sheet.
     */
    private static final String HERE = "Nilkhet Road, Ramna,Ramna,Dhaka";

    private MainActivity main;

    @Before
    public void setUp() {
        AppHarness.fresh();
        // The device is placed before the activity is built and again after setup, so the position
        // holds once setup has returned.
        AppHarness.device(LAT, LON);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.device(LAT, LON);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * One of BottomSheetBehavior's STATE_ constants for the place view's sheet.
     */
    private int placeSheet() {
        return BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_placeview)).getState();
    }

    @Test
    public void mainScreenOpensWithMapAddressAndExploreSheet() {
        // The search box and the explore sheet each get the device's address.
        assertTrue(AppHarness.waitFor(() -> text(R.id.editText).equals(HERE)
                && text(R.id.tvCurrentAddress).equals(HERE), 10000));
        MapboxMap map = AppHarness.map(main);
        // The map must use the style named by the app's string resource.
        assertEquals(main.getString(R.string.map_view_styleUrl), map.getStyleUrl());
        // My location: the camera comes back to the device.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.8, 90.45), 12));
        // The camera was moved away first, so the button's return to the device at zoom 17 is
        // visible.
        main.findViewById(R.id.myLocationButton).performClick();
        assertEquals(new LatLng(LAT, LON), map.getCameraPosition().target);
        assertEquals(17.0, map.getCameraPosition().zoom, 0.0);

        // The explore sheet opens from the bottom navigation with the address and the categories.
        Api.INSTANCE.setAuth(true);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_nearby_places);
        View sheet = main.findViewById(R.id.bottom_sheet_place_explore);
        List<String> texts = new ArrayList<>();
        // The texts are gathered afresh on each poll until 'More', the last category cell,
        // appears.
        AppHarness.waitFor(() -> {
            texts.clear();
            AppHarness.texts(sheet, texts);
            return texts.contains("More");
        }, 5000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        // Only the part from the address onward is compared, so any texts before it in the sheet
        // don't matter.
        assertEquals(List.of(HERE, "Hospital", "Pharmacy", "Bank", "More"),
                texts.subList(texts.indexOf(HERE), texts.size()));
    }

    @Test
    public void searchBoxFindsAPlaceAndShowsIt() {
        main.findViewById(R.id.editText).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchPlaceActivity.class.getName(), started.intent.getComponent().getClassName());
        // The search screen is started for a result with request code 69.
        assertEquals(69, started.requestCode);

        // The search screen is built from the started intent, as the system would build it.
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, started.intent).setup().get();
        EditText box = search.findViewById(R.id.searchPlaceText);
        box.setText("Dhaka Medical");
        // Fires the IME search action the box listens for, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.searchPlaceList);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // Picking the only row sets the result and finishes the search screen.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());

        // Robolectric doesn't carry results between activities, so the search screen's result is
        // delivered by hand.
        Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(search).getResultCode(),
                Shadows.shadowOf(search).getResultIntent());
        assertTrue(AppHarness.waitFor(() -> text(R.id.tvPvCode).equals("DMCH2001"), 5000));
        // The name field shows the street part of DMCH2001's address.
        assertEquals("Secretariat Road", text(R.id.tvPvName));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, placeSheet());
        MapboxMap map = AppHarness.map(main);
        // Exactly one marker, at the place, with the camera centred on it.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(23.7257, 90.3976), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(23.7257, 90.3976), map.getCameraPosition().target);
    }

    @Test
    public void longPressShowsTheNearestPlaceOrSaysNothingIsThere() {
        MapboxMap map = AppHarness.map(main);
        // The camera is moved before each long press, and the expected answer follows it: near
        // SQRH2002 here, far from every place below.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.7525, 90.3817), 16));
        main.findViewById(R.id.mapview).performLongClick();
        assertTrue(AppHarness.waitFor(() -> text(R.id.tvPvCode).equals("SQRH2002"), 5000));
        assertEquals("18/F Bir Uttam Qazi Nuruzzaman Sarak", text(R.id.tvPvName));
        assertEquals(1, map.getMarkers().size());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, placeSheet());

        // Far from every place: a toast, and the map and place view are cleared.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.0, 88.0), 16));
        main.findViewById(R.id.mapview).performLongClick();
        assertTrue(AppHarness.waitFor(() -> "this area is yet to be covered".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The earlier marker is removed, not left in place.
        assertEquals(0, map.getMarkers().size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, placeSheet());
    }
}
