/*
 * Checks the own places and saved places sheets of MainActivity, the place view's save, edit and
 * delete actions, and the Room rows the app keeps per place type, against the server as one test
 * account. Before each test, logIn resets the app, logs in over HTTP, deletes every own and saved
 * place the account has on the server, then stores the token in the default preferences and marks
 * Api as authorised, so every test starts with empty server lists. The setup helpers add, save and
 * call send form requests with that token through the JVM's HTTP stack. offline points the proxy
 * at a closed port so the app must fall back to Room, and each test restores the port in a finally
 * block. codes, rows and serverCodes read what a list shows, what Room holds and what the server
 * holds, so the assertions can compare all three.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lannelia.lannelia.Activities.AddPlaceActivity;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Fragments.SavedPlacesFragment;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The own and saved places sheets and the Room cache types, as rahim@example.com: this
 * class's own user, whose own and saved places are emptied on the server before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnSavedTest {
    /**
     * The bearer token from login; once it is set, call sends it with every request, including the
     * deletes in logIn.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        AppHarness.fresh();
        // The token is still null here, so the login request is sent without an Authorization
        // header.
        token = json("POST", Api.INSTANCE.getUrl_login(), "email=rahim@example.com&password=rahim456").getString("token");
        // Own places are deleted with a uCode query parameter; saved places below with the code
        // appended to the path.
        for (String code : serverCodes(Api.INSTANCE.getUrl_byuserid()))
            call("DELETE", Api.INSTANCE.getDeleteurl() + "?uCode=" + code, null);
        for (String code : serverCodes(Api.INSTANCE.getGetSavepdPlacesUrl()))
            call("DELETE", Api.INSTANCE.getSavedDeleteUrl() + code, null);
        // commit rather than apply, so the values are written before the activity built later
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", token).putString("name", "Rahim Uddin").commit();
        Api.INSTANCE.setAuth(true);
    }

    /** The own sheet lists the server's places newest first, refreshes, falls back to Room offline; a tap opens the place. */
    @Test
    public void ownSheetListsRefreshesFallsBackOfflineAndOpensPlace() throws Exception {
        // b is added after a, so a newest-first list shows b above a.
        String a = add("Road 1, Kalabagan").getString("uCode"), b = add("Road 2, Kalabagan").getString("uCode");
        MainActivity main = main(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_own_places);
        RecyclerView list = main.findViewById(R.id.listviewPlace);
        // waitFor's result is ignored here; the assertions below fail anyway if the rows never
        // come.
        AppHarness.waitFor(() -> codes(list).size() == 2, 5000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_Own_Places)).getState());
        assertEquals(List.of(b, a), codes(list));

        String c = add("Road 3, Kalabagan").getString("uCode");
        main.findViewById(R.id.buttonRefresh).performClick();
        // Waits for both the list and Room, since a refresh also rewrites the Room rows of type
        // own.
        AppHarness.waitFor(() -> codes(list).size() == 3 && rows("own").size() == 3, 5000);
        assertEquals(List.of(c, b, a), codes(list));
        // Room's order is not the list's, so its codes are compared sorted.
        assertEquals(List.of(a, b, c), sorted(rows("own")));

        // Child 1 is b, second in newest-first order.
        list.getChildAt(1).performClick();
        AppHarness.waitFor(() -> b.equals(text(main, R.id.tvPvCode)), 5000);
        assertEquals("Road 2", text(main, R.id.tvPvName));
        // The More menu button is shown for this own place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btPvMore).getVisibility());

        // From here no request reaches the server until the port is restored.
        String port = offline();
        try {
            MainActivity off = main(null);
            RecyclerView offList = off.findViewById(R.id.listviewPlace);
            AppHarness.waitFor(() -> codes(offList).size() == 3, 5000);
            // Offline, the list is built from Room, whose order isn't fixed, so codes are compared
            // sorted and a's row is found by its index.
            assertEquals(List.of(a, b, c), sorted(codes(offList)));
            offList.getChildAt(codes(offList).indexOf(a)).performClick();
            AppHarness.waitFor(() -> a.equals(text(off, R.id.tvPvCode)), 5000);
            assertEquals("Road 1", text(off, R.id.tvPvName));
            // A place opened from Room leaves Api local; one opened from the server answer leaves
            // it false, as the saved test shows.
            assertEquals(true, Api.INSTANCE.isLocal());
        } finally {
            // The proxy setting is JVM-wide, so it is put back for the following requests and
            // tests.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** An empty own sheet, refreshed once the server holds a place, shows that row instead of the empty text. */
    @Test
    public void emptyOwnSheetShowsTheRowAfterRefresh() throws Exception {
        MainActivity main = main(null);
        RecyclerView list = main.findViewById(R.id.listviewPlace);
        // With no places, the empty text is shown in place of the list.
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000));
        String code = add("Road 6, Kalabagan").getString("uCode");
        main.findViewById(R.id.buttonRefresh).performClick();
        // The refresh picks up the place added on the server after the first load.
        assertTrue(AppHarness.waitFor(() -> codes(list).equals(List.of(code)), 5000));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
    }

    /** "Add place" -> AddPlaceActivity (for result 44) -> server -> AddDoneActivity with code and points; the result reloads the list. */
    @Test
    public void addPlaceShowsItsCodeAndReloadsOwnList() throws Exception {
        MainActivity main = main(null);
        // The first load must finish before the add flow starts.
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 5000));

        main.findViewById(R.id.tvAddPlace).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        AddPlaceActivity add = Robolectric.buildActivity(AddPlaceActivity.class, request.intent).setup().get();
        // The position text shows the device's fix, 23.7490, 90.3800, in Double's form: '23.749,
        // 90.38'.
        assertEquals("23.749, 90.38", text(add, R.id.textViewAddPlacePosition));
        ((TextView) add.findViewById(R.id.editTextAddPlaceAddress)).setText("House 7, Road 4, Dhanmondi");
        ((TextView) add.findViewById(R.id.editTextAddPlaceType)).setText("Food");
        add.findViewById(R.id.buttonAddPlaceSave).performClick();
        // The activity AddPlaceActivity starts after the server accepts the place.
        Activity done = AppHarness.follow(add, 5000);

        List<String> own = serverCodes(Api.INSTANCE.getUrl_byuserid());
        assertEquals(1, own.size());
        // The shown code is the one the server now lists for the user.
        assertEquals(own.get(0), text(done, R.id.textView_codeback));
        // The 'points' extra must equal '10'.
        assertEquals("10", done.getIntent().getStringExtra("points"));
        assertTrue(add.isFinishing());
        // Only the result code is delivered, with no data; that alone makes the own list reload.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        // The reloaded list must equal the server's own list, here that single new code.
        assertTrue(AppHarness.waitFor(() -> codes(main.findViewById(R.id.listviewPlace)).equals(own), 5000));
    }

    /** The place view's menu edits (AddPlaceActivity with "place_details") and deletes (confirm) an own place. */
    @Test
    public void ownPlaceMenuEditsAndDeletes() throws Exception {
        String code = add("Road 9, Kalabagan").getString("uCode");
        MainActivity main = main(null);
        RecyclerView list = main.findViewById(R.id.listviewPlace);
        // Waits for both the list and Room before opening the row.
        AppHarness.waitFor(() -> codes(list).size() == 1 && rows("own").size() == 1, 5000);
        list.getChildAt(0).performClick();
        AppHarness.waitFor(() -> code.equals(text(main, R.id.tvPvCode)), 5000);

        menu(main, R.id.place_edit);
        // The edit screen opens filled with the current address.
        AddPlaceActivity edit = (AddPlaceActivity) AppHarness.follow(main, 5000);
        assertEquals("Road 9, Kalabagan", text(edit, R.id.editTextAddPlaceAddress));
        ((TextView) edit.findViewById(R.id.editTextAddPlaceAddress)).setText("Road 10, Kalabagan");
        edit.findViewById(R.id.buttonAddPlaceSave).performClick();
        assertTrue(AppHarness.waitFor(edit::isFinishing, 5000));
        // The change is checked on the server with a direct GET.
        assertEquals("Road 10, Kalabagan", json("GET", Api.INSTANCE.getGetplaceurl() + code, null).getString("Address"));

        menu(main, R.id.place_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // showedToast matches any toast since the last reset, not only the latest one.
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast("Place Deleted"), 5000));
        // Deleting empties the sheet and removes the own Room row.
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE && rows("own").isEmpty(), 5000));
        assertEquals(List.of(), serverCodes(Api.INSTANCE.getUrl_byuserid()));
    }

    /** The saved sheet lists the server's saved places, refreshes, falls back to Room offline; a tap opens the place. */
    @Test
    public void savedSheetListsRefreshesFallsBackOfflineAndOpensPlace() throws Exception {
        // save takes a place id; ids 3 and 4 are the places whose codes, LAZP2003 and TAMP2004,
        // are checked below.
        save("3");
        save("4");
        MainActivity main = main(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_saved_places);
        RecyclerView list = main.findViewById(R.id.listviewsavedPlace);
        AppHarness.waitFor(() -> codes(list).size() == 2, 5000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_saved_places)).getState());
        // Newest save first: id 4, saved after 3, is listed on top.
        assertEquals(List.of("TAMP2004", "LAZP2003"), codes(list));

        // Removed on the server directly, so only the refresh can show the change.
        call("DELETE", Api.INSTANCE.getSavedDeleteUrl() + "TAMP2004", null);
        main.findViewById(R.id.buttonRefreshSaved).performClick();
        AppHarness.waitFor(() -> codes(list).size() == 1 && rows("saved").size() == 1, 5000);
        assertEquals(List.of("LAZP2003"), codes(list));
        assertEquals(List.of("LAZP2003"), rows("saved"));

        list.getChildAt(0).performClick();
        AppHarness.waitFor(() -> "LAZP2003".equals(text(main, R.id.tvPvCode)), 5000);
        assertEquals("64/3 Lake Circus", text(main, R.id.tvPvName));
        // Opened from the server's answer, so Api is not local.
        assertEquals(false, Api.INSTANCE.isLocal());

        String port = offline();
        try {
            MainActivity off = main(null);
            RecyclerView offList = off.findViewById(R.id.listviewsavedPlace);
            AppHarness.waitFor(() -> codes(offList).size() == 1, 5000);
            offList.getChildAt(0).performClick();
            AppHarness.waitFor(() -> "LAZP2003".equals(text(off, R.id.tvPvCode)), 5000);
            assertEquals(true, Api.INSTANCE.isLocal());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** btPvSave saves, then unsaves, the shown place; with no token it asks to log in. */
    @Test
    public void placeViewSavesAndUnsavesAndAsksForLogin() throws Exception {
        MainActivity main = main(null);
        openPlaceAtDevice(main);
        main.findViewById(R.id.btPvSave).performClick();
        assertTrue(AppHarness.waitFor(() -> "Place Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A save adds a saved Room row for the shown place.
        assertTrue(AppHarness.waitFor(() -> rows("saved").equals(List.of("LAZP2003")), 5000));
        assertEquals(List.of("LAZP2003"), serverCodes(Api.INSTANCE.getGetSavepdPlacesUrl()));
        // The saved sheet picks up the new save without a refresh click.
        assertTrue(AppHarness.waitFor(() -> codes(main.findViewById(R.id.listviewsavedPlace)).equals(List.of("LAZP2003")), 5000));

        // A second click on the same button removes the save.
        main.findViewById(R.id.btPvSave).performClick();
        assertTrue(AppHarness.waitFor(() -> "Place Deleted from Favorites".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppHarness.waitFor(() -> rows("saved").isEmpty(), 5000));
        assertEquals(List.of(), serverCodes(Api.INSTANCE.getGetSavepdPlacesUrl()));

        // Without a token and with auth off, a new screen treats the user as a guest.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("token").commit();
        Api.INSTANCE.setAuth(false);
        MainActivity guest = main(null);
        openPlaceAtDevice(guest);
        guest.findViewById(R.id.btPvSave).performClick();
        // Read without waiting, so the prompt must be shown during the click itself.
        assertEquals("Login or Signup to save other places in your account", ShadowToast.getTextOfLatestToast());
    }

    /** Only the Room rows of the place now shown decide its saved state, not those of places shown before it. */
    @Test
    public void placeViewSavedStateFollowsOnlyTheShownPlace() throws Exception {
        // Places 17 and 18 are the saved ones shown first; TAMP2004, shown last, is not saved.
        save("17");
        save("18");
        MainActivity main = main(null);
        AppHarness.showAt(main, 23.7330, 90.3845, "NWMK2017");
        AppHarness.showAt(main, 23.7385, 90.3770, "STKB2018");
        AppHarness.showAt(main, 23.7398, 90.3742, "TAMP2004");
        // Ten refreshes, each given 300 ms, so a late Room answer for an earlier place would have
        // time to change the button.
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.buttonRefreshSaved).performClick();
            AppHarness.waitFor(() -> false, 300);
            // The button's top compound drawable must remain the unsaved icon throughout.
            assertEquals(R.drawable.unsaved, shadowOf(((Button) main.findViewById(R.id.btPvSave)).getCompoundDrawables()[1]).getCreatedFromResId());
        }
        // The shown place is then saved like any other unsaved place.
        main.findViewById(R.id.btPvSave).performClick();
        assertTrue(AppHarness.waitFor(() -> "Place Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppHarness.waitFor(() -> rows("saved").contains("TAMP2004"), 5000));
    }

    /** Rule: a failed refresh or tap falls back to Room once; no fallback keeps watching the table, and a tap outlives its list. */
    @Test
    public void failedAnswersFallBackToRoomOnceAndATapOutlivesItsList() throws Exception {
        String a = add("Road 11, Kalabagan").getString("uCode");
        save("3");
        MainActivity main = main(null);
        RecyclerView own = main.findViewById(R.id.listviewPlace), saved = main.findViewById(R.id.listviewsavedPlace);
        // Waits until Room and both lists each hold their one row before the failures begin.
        assertTrue(AppHarness.waitFor(() -> rows("own").size() == 1 && rows("saved").size() == 1 && codes(own).size() == 1 && codes(saved).size() == 1, 5000));
        LifecycleRegistry lifecycle = (LifecycleRegistry) main.getLifecycle();
        // Observer count before the failures; the same count afterwards shows no fallback left an
        // observer behind.
        int watchers = lifecycle.getObserverCount();

        String failed = "{\"message\":\"Server error\"}";
        // From here own lists, saved lists and place lookups all answer 500.
        for (String path : new String[]{"/v1/place/own", "/v1/place/saved", "/v1/search/place/"}) AppHarness.answer(path, 500, failed);
        // Two rounds, so a second fallback, or an observer added on each failure, would show.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.buttonRefresh).performClick();
            main.findViewById(R.id.buttonRefreshSaved).performClick();
            AppHarness.waitFor(() -> false, 500);
        }
        // After the failures, both lists still show the Room rows.
        assertEquals(List.of(a), codes(own));
        assertEquals(List.of("LAZP2003"), codes(saved));
        assertEquals(watchers, lifecycle.getObserverCount());
        // With the lookup failing, the tap still opens the place from Room.
        own.getChildAt(0).performClick();
        assertTrue(AppHarness.waitFor(() -> a.equals(text(main, R.id.tvPvCode)), 5000));
        saved.getChildAt(0).performClick();
        assertTrue(AppHarness.waitFor(() -> "LAZP2003".equals(text(main, R.id.tvPvCode)), 5000));

        // Refreshes that rewrite the rows hand no earlier tap on again.
        for (String path : new String[]{"/v1/place/own", "/v1/place/saved"}) AppHarness.answer(path, 0, null);
        // Another place is shown first; the refreshes below must not bring back an earlier tapped
        // place.
        AppHarness.showAt(main, 23.7385, 90.3770, "STKB2018");
        main.findViewById(R.id.buttonRefresh).performClick();
        main.findViewById(R.id.buttonRefreshSaved).performClick();
        AppHarness.waitFor(() -> false, 1000);
        assertEquals("STKB2018", text(main, R.id.tvPvCode));

        // A saved row tapped, then the sheet's list replaced (as a resume does) before the answer: the tap is still served.
        saved.getChildAt(0).performClick();
        // The saved sheet's fragment is replaced and its transaction run at once, while the tap's
        // answer is still pending.
        main.loadFragment(new SavedPlacesFragment(), "PlaceSaved");
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHarness.waitFor(() -> "LAZP2003".equals(text(main, R.id.tvPvCode)), 5000));
    }

    /** Rule: Room keeps one place once per type ("own" and "saved" rows of one code); a list refresh replaces only its type. */
    @Test
    public void roomKeepsOnePlaceOncePerTypeAndRefreshClearsOneType() throws Exception {
        JSONObject p = add("Road 5, Kalabagan");
        String code = p.getString("uCode");
        // The same place is saved by its id, so one code has both an own row and a saved row.
        save(p.getString("id"));
        MainActivity main = main(null);
        AppHarness.waitFor(() -> rows("own").size() == 1 && rows("saved").size() == 1, 5000);
        assertEquals(List.of(code), rows("own"));
        assertEquals(List.of(code), rows("saved"));

        call("DELETE", Api.INSTANCE.getSavedDeleteUrl() + code, null);
        main.findViewById(R.id.buttonRefreshSaved).performClick();
        assertTrue(AppHarness.waitFor(() -> rows("saved").isEmpty(), 5000));
        // The own row stays when the saved rows are replaced.
        assertEquals(List.of(code), rows("own"));
    }

    /** A long press on the map, whose camera follows the device's fix, opens LAZP2003 (at the device). */
    private static void openPlaceAtDevice(MainActivity main) {
        MapboxMap map = AppHarness.map(main);
        // A latitude above 20 is enough to show the camera has reached the device's fix near
        // 23.75.
        AppHarness.waitFor(() -> map.getCameraPosition().target.getLatitude() > 20, 5000);
        // A long press at the device shows LAZP2003.
        AppHarness.showAt(main, 23.7490, 90.3800, "LAZP2003");
    }

    private static void menu(MainActivity main, int item) {
        main.findViewById(R.id.btPvMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Points the JVM's proxy at a closed port, so no request reaches the server; returns the port to restore. */
    private static String offline() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 binds a free port; closing the socket at once leaves nothing listening, so
        // connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        return port;
    }

    private static MainActivity main(Intent intent) {
        // The device is placed before the build and again after setup, like MainScreenTest.setUp.
        AppHarness.device(23.7490, 90.3800);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHarness.device(23.7490, 90.3800);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The codes the list's rows show, top to bottom. */
    private static List<String> codes(RecyclerView list) {
        // Measured and laid out by hand, 1000 px wide and up to 8000 px tall, so every row gets a
        // child view without a real screen pass; children are then read top to bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.placeListCode)).getText().toString());
        return out;
    }

    private static List<String> rows(String type) {
        List<String> out = new ArrayList<>();
        // The Room rows of one type, 'own' or 'saved', read straight from the DAO.
        for (Place p : AppDatabase.getInstance(RuntimeEnvironment.getApplication()).placeDao().getPlacesByType(type)) out.add(p.getCode());
        return out;
    }

    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        // A null comparator sorts by the strings' natural order.
        s.sort(null);
        return s;
    }

    private JSONObject add(String address) throws Exception {
        // The address is URL-encoded; type and coordinates are fixed, close to the device's fix.
        return json("POST", Api.INSTANCE.getUrl_add_place(), "Address=" + URLEncoder.encode(address, "UTF-8")
                + "&pType=Shop&latitude=23.7491&longitude=90.3801");
    }

    private void save(String pid) throws Exception {
        // Saves by place id, sent as the form field pid.
        call("POST", Api.INSTANCE.getSaveUrl(), "pid=" + pid);
    }

    private List<String> serverCodes(String url) throws Exception {
        // Both list URLs wrap the places in a 'data' array, each with its uCode.
        JSONArray data = json("GET", url, null).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getString("uCode"));
        return out;
    }

    private JSONObject json(String method, String url, String form) throws Exception {
        return new JSONObject(call(method, url, form));
    }

    /** A request to the stand-in as rahim (through the same proxy settings the app uses). */
    private String call(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The token is null only while logIn's own login request is sent.
        if (token != null) c.setRequestProperty("Authorization", "bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and above are read from the error stream, so a failing answer's body is
        // returned instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
