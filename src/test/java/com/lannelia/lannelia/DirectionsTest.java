/*
 * Drives the app under Robolectric from the map's place view into both kinds of directions and
 * checks what each one draws. The Lannelia path needs a token in the default shared preferences
 * and Api auth set before MainActivity starts. The Mapbox path stays inside MainActivity and fills
 * its distance and time views and its route. openPlace must come before choose, because choose
 * clicks a button in the place view that the long press fills. directions() skips the place view
 * by building LanneliaDirectionsActivity straight from an intent, while rows and field read
 * results back out of list adapters and private fields.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lannelia.lannelia.Activities.LanneliaDirectionsActivity;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Models.Api;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncher;
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncherOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Directions from the place view (Lannelia's and Mapbox's), and the map's layers. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    /** Karwan Bazar, Dhaka. */
    private static final double LAT = 23.7509, LON = 90.3935;

    @Before
    public void setUp() {
        // Every test starts from the harness's fresh state, because the tests below store tokens,
        // set auth and register canned answers that must not carry over to the next test.
        AppHarness.fresh();
    }

    @Test
    public void lanneliaDirectionsListAndMarkTransitPointsWalkOrAskToLogIn() throws Exception {
        // The token and name are stored, and Api auth is set on the next line, before startMain,
        // so the activity starts already logged in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", AppHarness.login("rahim@example.com", "rahim456")).putString("name", "Rahim Uddin").commit();
        Api.INSTANCE.setAuth(true);
        MainActivity main = AppHarness.startMain(LAT, LON);
        openPlace(main, 23.7385, 90.3770); // Star Kabab, 2.2 km away
        // Item 0 of the directions choice is Lannelia's screen, as the instanceof check below
        // confirms; item 1 is Mapbox's route.
        choose(main, 0);
        Activity directions = AppHarness.follow(main, 5000);
        assertTrue(directions instanceof LanneliaDirectionsActivity);
        MapboxMap map = AppHarness.map(directions);
        ListView list = directions.findViewById(R.id.list);
        // There are six markers for the four listed points, always two more than the list has
        // rows, as in the short reply below (2 rows, 4 markers).
        assertTrue(AppHarness.waitFor(() -> map.getMarkers().size() == 6, 5000));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(directions.findViewById(R.id.nearby_placesheet)).getState());
        // Rows follow the reply's order: landmark near transit A, transit A, transit B, landmark
        // near transit B. Each row reads name / subtype, area, city.
        assertEquals("[National Parliament House / Landmark, Sher-e-Bangla Nagar, Dhaka, Farmgate Bus Stop / Bus Stop, Farmgate, Dhaka, "
                + "Shahbag Bus Stop / Bus Stop, Shahbag, Dhaka, Bangladesh National Museum / Landmark, Shahbag, Dhaka]", rows(list).toString());

        // Ends within walking distance: one row that says so.
        ListView walk = directions(23.7506, 90.3925).findViewById(R.id.list);
        // The end point is about 0.1 km from LAT, LON (0.0003° of latitude and 0.001° of
        // longitude). The reply then becomes a single walk row instead of transit points.
        assertTrue(AppHarness.waitFor(() -> walk.getCount() == 1, 5000));
        assertEquals("[Walk / Destination Is in Walking Distance]", rows(walk).toString());

        // A token the server no longer knows: the session-expired dialog, and the token is dropped.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("token", "expired").commit();
        // The activity is not needed here; the check is on the latest alert dialog, which the
        // rejected token produces.
        directions(23.7385, 90.3770);
        assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("Session expired", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The token is read back with "" as the default, so either a removed key or an emptied
        // value passes.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", ""));
    }

    /** A reply with empty point arrays, or a point without phone and postcode: the points it has are listed and marked. */
    @Test
    public void lanneliaDirectionsTakeShortReplies() {
        // Only the device location is set here; directions() puts LAT and LON into the intent
        // itself.
        AppHarness.device(LAT, LON);
        // Quotes are written as ' and turned into " on the last line of the reply, so the JSON
        // needs no escaping.
        String point = "'longitude':'90.3899','latitude':'23.7573','Address':'Farmgate Bus Stop, Kazi Nazrul Islam Avenue',"
                + "'business_name':'Farmgate Bus Stop','uCode':'FGBS2020','area':'Farmgate','city':'Dhaka','pType':'Transit','subType':'Bus Stop','distance':'0.4'";
        // Both landmark arrays are empty. transA carries a postcode and an empty phone, while
        // transB, made by renaming Farmgate to Shahbag throughout, has neither field.
        AppHarness.answer("/v1/directions", 200, ("{'haver_distance':'2.17','nearest_landmark_from_transA':[],'transA':[{" + point
                + ",'postCode':'1215','contact_person_phone':''}],'transB':[{" + point.replace("Farmgate", "Shahbag").replace("FGBS2020", "SHBS2021")
                + "}],'nearest_landmark_from_transB':[]}").replace('\'', '"'));
        Activity directions = directions(23.7385, 90.3770);
        MapboxMap map = AppHarness.map(directions);
        ListView list = directions.findViewById(R.id.list);
        // The list count is awaited first; by then the markers for the same reply are checked
        // without waiting.
        assertTrue(AppHarness.waitFor(() -> list.getCount() == 2, 5000));
        assertEquals("[Farmgate Bus Stop / Bus Stop, Farmgate, Dhaka, Shahbag Bus Stop / Bus Stop, Shahbag, Dhaka]", rows(list).toString());
        assertEquals(4, map.getMarkers().size());
    }

    @Test
    public void mapboxDirectionsShowDistanceTimeRouteAndStartNavigation() throws Exception {
        MainActivity main = AppHarness.startMain(LAT, LON);
        openPlace(main, 23.7385, 90.3770); // Star Kabab
        // The stand-in answers at once, while the sheets are still moving: the route is drawn anyway.
        choose(main, 1);
        TextView distance = main.findViewById(R.id.tvdistance);
        assertTrue(AppHarness.waitFor(() -> distance.length() > 0, 5000));
        // 2172.9 m is 2.1729 km, which rounds up, not to nearest, to 2.18.
        assertEquals("Distance: 2.18 km", distance.getText().toString());
        assertEquals("Time: 5 mins", ((TextView) main.findViewById(R.id.tvduration)).getText().toString());
        // navigationMapRoute is private in MainActivity, and its route is private too, hence the
        // two reflective reads.
        DirectionsRoute drawn = (DirectionsRoute) field(field(main, "navigationMapRoute"), "route");
        assertEquals(2172.9, drawn.distance(), 0.1);
        // The camera left the place for the route's middle.
        LatLng middle = AppHarness.map(main).getCameraPosition().target;
        // The camera target must lie strictly between the place and the device on both axes.
        assertTrue(middle.getLatitude() > 23.7385 && middle.getLatitude() < LAT && middle.getLongitude() > 90.3770 && middle.getLongitude() < LON);
        assertTrue(AppHarness.waitFor(() -> BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_navigation)).getState() == BottomSheetBehavior.STATE_COLLAPSED, 5000));

        main.findViewById(R.id.buttonStartNavigation).performClick();
        // lastOptions is a static field, so the Class is passed as the owner. assertSame shows the
        // drawn route object itself is the one handed on.
        NavigationLauncherOptions options = (NavigationLauncherOptions) field(NavigationLauncher.class, "lastOptions");
        assertSame(drawn, options.directionsRoute());
    }

    /** km rounded up to 2 decimals; minutes padded x1.2 up to 10, x1.5 above, then cut to whole minutes. */
    @Test
    public void routeDistanceRoundsUpAndTimeIsPaddedThenTruncated() {
        MainActivity main = AppHarness.startMain(LAT, LON);
        TextView distance = main.findViewById(R.id.tvdistance);
        TextView time = main.findViewById(R.id.tvduration);

        openPlace(main, 23.7257, 90.3976); // Dhaka Medical College: 2833.0 m; 340 s = 5.67 min, x1.2 = 6.8
        choose(main, 1);
        assertTrue(AppHarness.waitFor(() -> distance.length() > 0, 5000));
        // 2833.0 m gives 2.833 km, rounded up to 2.84. 6.8 minutes is cut to 6, not rounded to 7.
        assertEquals("Distance: 2.84 km | Time: 6 mins", distance.getText() + " | " + time.getText());

        openPlace(main, 23.8069, 90.3687); // Mirpur UCash Point: 6718.8 m; 806 s = 13.4 min, x1.5 = 20.2
        choose(main, 1);
        assertTrue(AppHarness.waitFor(() -> distance.length() > 0, 5000));
        // 6718.8 m gives 6.7188 km, rounded up to 6.72. 20.2 minutes is cut to 20.
        assertEquals("Distance: 6.72 km | Time: 20 mins", distance.getText() + " | " + time.getText());
    }

    @Test
    public void lockdownLayerIsDrawnAndLayerPopupSwitchesStyles() throws Exception {
        MainActivity main = AppHarness.startMain(LAT, LON);
        MapboxMap map = AppHarness.map(main);
        // The fill layer is added asynchronously after the style loads, so the count is awaited
        // before reading the toast.
        assertTrue(AppHarness.waitFor(() -> map.getLayers().size() == 1, 5000));
        assertEquals("COVID19 Layer Loaded", ShadowToast.getTextOfLatestToast());
        FillLayer layer = (FillLayer) map.getLayers().get(0);
        assertEquals("linelayer", layer.getId());
        assertEquals("line-source", layer.getSourceId());
        assertEquals("line-source", map.getSources().get(0).getId());
        List<String> areas = new ArrayList<>();
        // The collection is a private field of the source, so its features are read reflectively,
        // and the name property of each is collected.
        for (Feature f : ((FeatureCollection) field(map.getSources().get(0), "features")).features()) areas.add(f.getStringProperty("name"));
        assertEquals("[Wari, East Rajabazar]", areas.toString());

        main.findViewById(R.id.layerButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The rows run 2, 3, 4 and then 1, so the loop ends back on the default style. Each click
        // must set the style URL at once.
        int[] rows = {R.id.layer2, R.id.layer3, R.id.layer4, R.id.layer1};
        String[] styles = {"dark", "bangla", "world", "default"};
        for (int i = 0; i < rows.length; i++) {
            popup.getContentView().findViewById(rows[i]).performClick();
            assertEquals("http://maps-service.example/styles/" + styles[i] + ".json", map.getStyleUrl());
        }
        // After these style switches the map has no layers, the default style included.
        assertEquals(0, map.getLayers().size());
    }

    /** A long press where the camera looks opens the place view on the place there. */
    private static void openPlace(MainActivity main, double lat, double lon) {
        AppHarness.map(main).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        TextView code = main.findViewById(R.id.tvPvCode);
        // The code view is emptied first so the wait below sees the new place's code and not one
        // left by an earlier openPlace.
        code.setText("");
        main.findViewById(R.id.mapview).performLongClick();
        assertTrue(AppHarness.waitFor(() -> code.length() > 0, 5000));
    }

    /** The place view's directions button, then an item of the choice it offers. */
    private static void choose(MainActivity main, int item) {
        main.findViewById(R.id.btPvDirections).performClick();
        // The looper is idled so the choice dialog is actually shown before it is read as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Idling again runs the work the item click posts, such as starting an activity or a route
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lannelia directions from the device to (lat, lon), as the place view starts them. */
    private static Activity directions(double lat, double lon) {
        // The start point is always the LAT, LON constants, whatever the harness set as the device
        // location.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanneliaDirectionsActivity.class)
                .putExtra("LatA", LAT).putExtra("LonA", LON).putExtra("LatB", lat).putExtra("LonB", lon);
        // setup() takes the activity through create, start and resume, so its request is already
        // under way when this returns.
        return Robolectric.buildActivity(LanneliaDirectionsActivity.class, intent).setup().get();
    }

    /** Each row as the list draws it: name / details. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position,
            // independent of what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.directionName)).getText() + " / " + ((TextView) row.findViewById(R.id.directionDetail)).getText());
        }
        return out;
    }

    /** What a stand-in keeps to itself (a private field; owner may be a class for a static one). */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // For a Class owner the field is looked up on that class and read with a null receiver, as
        // static fields need. Otherwise it comes from the object's runtime class, so only fields
        // declared there, not inherited ones, are found.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }
}
