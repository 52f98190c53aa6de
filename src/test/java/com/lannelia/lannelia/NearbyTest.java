/*
 * Runs the nearby-by-category flow against the server's fixed places around Karwan Bazar: a pick
 * in the explore grid or in the More dialog searches, marks the results on the map, lists them in
 * a bottom sheet, and a row opens the place view. Other cases cover a subtype with nothing near, a
 * result that has only a place id, the list fragment being detached and attached again, a late
 * failing answer, and the older MorePlaceTypeActivity handing its pick to MainActivity. Each test
 * starts from AppHarness.fresh. The click, texts and positions helpers read RecyclerViews and
 * markers in their current order.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.MorePlaceTypeActivity;
import com.lannelia.lannelia.Fragments.MorePlaceTypeFragment;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Nearby search by category (explore grid, "More" dialog, the older category screen). */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** Karwan Bazar, Dhaka: two hospitals, two banks, one hotel within the 5 km the server searches. */
    private static final double LAT = 23.7509, LON = 90.3935;

    @Before
    public void setUp() {
        AppHarness.fresh();
    }

    @Test
    public void categoryFromExploreGridMarksListsOpensAndShares() {
        MainActivity main = AppHarness.startMain(LAT, LON);
        MapboxMap map = AppHarness.map(main);
        RecyclerView grid = main.findViewById(R.id.typelist);

        click(grid, 0); // Hospital
        // Both hospitals are marked, in the server's order, nearest first.
        assertTrue(AppHarness.waitFor(() -> map.getMarkers().size() == 2, 5000));
        // positions lists each marker as latitude/longitude in Double's own text form.
        assertEquals("[23.7525/90.3817, 23.7257/90.3976]", positions(map));
        RecyclerView list = main.findViewById(R.id.list);
        // Each row gives name, address, area, city and distance; Square Hospital at 1.2 km comes
        // before DMCH at 2.8 km.
        assertEquals("[Square Hospital, 18/F Bir Uttam Qazi Nuruzzaman Sarak, Panthapath, Panthapath, Dhaka, 1.2 km, "
                + "Dhaka Medical College Hospital, Secretariat Road, Bakshibazar, Bakshibazar, Dhaka, 2.8 km]", texts(list).toString());

        // The list button folds the sheet down to its top row and opens it again.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_place_search_nearby));
        main.findViewById(R.id.button_show_list).performClick();
        // Idles the main looper so the sheet change posted by the click has run before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        main.findViewById(R.id.button_show_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // Share from a row sends the place's share link.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.searchShare).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the place's link, ending in its code.
        assertEquals("http://maps-service.example/code/SQRH2002", sent.getStringExtra(Intent.EXTRA_TEXT));

        // A row opens the place view on that place, alone on the map.
        click(list, 1);
        // contentEquals is used because getText returns a CharSequence, not a String.
        assertTrue(AppHarness.waitFor(() -> "DMCH2001".contentEquals(((TextView) main.findViewById(R.id.tvPvCode)).getText()), 5000));
        assertEquals("Secretariat Road", ((TextView) main.findViewById(R.id.tvPvName)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_placeview)).getState());
        // Only the opened place stays on the map; the other result's marker is removed.
        assertEquals("[23.7257/90.3976]", positions(map));

        // "More" opens the longer list; a pick there closes it and runs the same search.
        click(grid, 3);
        // Idled so the dialog fragment is added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MorePlaceTypeFragment.TAG);
        click(more.getDialog().findViewById(R.id.typelist1), 1); // Religious Place
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a type removes the dialog from the fragment manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MorePlaceTypeFragment.TAG));
        assertTrue(AppHarness.waitFor(() -> texts(main.findViewById(R.id.list)).contains("Baitul Mukarram National Mosque"), 5000));
        // The new search replaces the hospital markers with the mosque's single marker.
        assertEquals("[23.7297/90.4128]", positions(map));
    }

    /** ptype for a category name, subtype for a subtype; the server's "Not Found" is told, not listed. */
    @Test
    public void searchAsksByCategoryOrSubtypeAndTellsWhenNothingIsNear() {
        MainActivity main = AppHarness.startMain(LAT, LON);
        MapboxMap map = AppHarness.map(main);

        click(main.findViewById(R.id.typelist), 2); // Bank, a category
        assertTrue(AppHarness.waitFor(() -> map.getMarkers().size() == 2, 5000));
        // The two banks, marked in the server's order.
        assertEquals("[23.7286/90.4195, 23.78/90.415]", positions(map));

        click(main.findViewById(R.id.typelist), 3);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MorePlaceTypeFragment.TAG);
        click(more.getDialog().findViewById(R.id.typelist1), 9); // UCash, a subtype: only in Mirpur, 7 km away
        assertTrue(AppHarness.waitFor(() -> "No UCash found nearby".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The earlier bank markers are cleared as well, not left on the map.
        assertEquals(0, map.getMarkers().size());
    }

    /** A result known only by its place id; the list's view made again; a row's answer after the list has gone. */
    @Test
    public void rowWithoutCoordinatesViewMadeAgainAndAnswerAfterTheListHasGone() {
        MainActivity main = AppHarness.startMain(LAT, LON);
        MapboxMap map = AppHarness.map(main);
        RecyclerView grid = main.findViewById(R.id.typelist);
        // The nearby answer is replaced: the first place has empty coordinates and the second real
        // ones; the single quotes are swapped for double quotes so the body is plain JSON.
        AppHarness.answer("/v1/nearby", 200, "[{'id':'9','uCode':'PANP2009','business_name':'Pan Pacific Sonargaon','Address':'Karwan Bazar',"
                + "'latitude':'','longitude':''},{'id':'2','uCode':'SQRH2002','business_name':'Square Hospital','Address':'Panthapath',"
                + "'latitude':'23.7525','longitude':'90.3817'}]".replace('\'', '"'));
        click(grid, 0);
        assertTrue(AppHarness.waitFor(() -> texts(main.findViewById(R.id.list)).contains("Pan Pacific Sonargaon"), 5000));
        // A place with empty coordinates gets a list row but no marker.
        assertEquals("[23.7525/90.3817]", positions(map));
        click(main.findViewById(R.id.list), 0); // looked up by its place id
        assertTrue(AppHarness.waitFor(() -> "PANP2009".contentEquals(((TextView) main.findViewById(R.id.tvPvCode)).getText()), 5000));
        // After this the usual nearby answer is expected again, as the two markers below show.
        AppHarness.answer("/v1/nearby", 0, null);

        // The view made again (as on a return from the back stack) searches again where the list did.
        click(grid, 0);
        assertTrue(AppHarness.waitFor(() -> map.getMarkers().size() == 2, 5000));
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment nearby = fm.findFragmentByTag("SearchNearby");
        // Detaching and attaching with commitNow rebuilds the fragment's view at once; the rebuilt
        // view must search again and fill the list.
        fm.beginTransaction().detach(nearby).commitNow();
        fm.beginTransaction().attach(nearby).commitNow();
        assertTrue(AppHarness.waitFor(() -> texts(main.findViewById(R.id.list)).contains("Square Hospital"), 5000));

        // A row tapped, then another category picked before the (failing) answer: it reaches no list.
        AppHarness.answer("/v1/search/place/", 500, "{\"message\":\"Server error\"}");
        // Row 0 starts a lookup that will fail; the Bank pick follows before its answer arrives.
        click(main.findViewById(R.id.list), 0);
        click(grid, 2); // Bank
        // Runs the fragment change from the new search now, before polling for its markers.
        fm.executePendingTransactions();
        assertTrue(AppHarness.waitFor(() -> map.getMarkers().size() == 2 && positions(map).contains("23.7286/90.4195"), 5000));
        // Polling on false just lets 500 ms pass, giving the late failing answer time to arrive.
        AppHarness.waitFor(() -> false, 500);
        // The place view still shows PANP2009, so the failed answer for the earlier row changed
        // nothing.
        assertEquals("PANP2009", ((TextView) main.findViewById(R.id.tvPvCode)).getText().toString());
    }

    @Test
    public void olderCategoryScreenOpensMainOnThatSearch() {
        // The device is placed before the older screen is built and again once MainActivity
        // exists.
        AppHarness.device(LAT, LON);
        Activity types = Robolectric.buildActivity(MorePlaceTypeActivity.class).setup().get();
        click(types.findViewById(R.id.typelist1), 5); // Hotel
        // follow returns the activity the category screen started, which must be MainActivity.
        Activity main = AppHarness.follow(types, 5000);
        assertTrue(main instanceof MainActivity);
        AppHarness.device(LAT, LON);
        MapboxMap map = AppHarness.map(main);
        RecyclerView list = main.findViewById(R.id.list);
        assertTrue(AppHarness.waitFor(() -> texts(list).contains("Pan Pacific Sonargaon"), 5000));
        // The one hotel near the device, marked alone.
        assertEquals("[23.7506/90.3925]", positions(map));
    }

    private static void click(RecyclerView rv, int position) {
        // Only rows already bound to a view holder can be clicked this way; otherwise
        // findViewHolderForAdapterPosition returns null.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        AppHarness.texts(v, out);
        return out;
    }

    private static String positions(MapboxMap map) {
        List<String> out = new ArrayList<>();
        // Markers in the map's order, each as latitude/longitude.
        for (Marker m : map.getMarkers()) out.add(m.getPosition().getLatitude() + "/" + m.getPosition().getLongitude());
        return out.toString();
    }
}
