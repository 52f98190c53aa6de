/*
 * Tests MainActivity's drawer, its bottom navigation when logged out, its back handling and its
 * language switch under Robolectric, against a backend reached over HTTP. Tests needing a user
 * call loggedIn(), which gets a token from AppHarness.login and stores the prefs Splash would
 * store. The token field is then reused by call() to hit the backend directly, for example to
 * confirm a session ended or to post home and work changes. drawerItem, setFromSearch and settle
 * carry the UI steps: picking a menu item and building what it starts, passing through search and
 * Room, and drawing frames so the drawer moves.
 */
package com.lannelia.lannelia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.lannelia.lannelia.Activities.AddHomeWorkActivity;
import com.lannelia.lannelia.Activities.ChangePassActivity;
import com.lannelia.lannelia.Activities.HowToActivity;
import com.lannelia.lannelia.Activities.LoginActivity;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.ProfileActivity;
import com.lannelia.lannelia.Activities.SearchPlaceActivity;
import com.lannelia.lannelia.Activities.SplashActivity;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.RoomDB.PlaceDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's items, bottom navigation logged out, back presses, language. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * These are the default shared preferences, the same store the app reads the token and user
     * fields from.
     */
    private SharedPreferences prefs;
    /**
     * The token is set by loggedIn and by the login test, and call() sends it as the bearer
     * credential.
     */
    private String token;

    @Before
    public void setUp() {
        AppHarness.fresh();
        AppHarness.device(23.7509, 90.3935);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeAndWorkShowThenEachIsSetFromSearch() throws Exception {
        MainActivity main = loggedIn();
        // Both ids are stored before the screen opens, because it looks the places up from them
        // when it starts.
        prefs.edit().putString("home_id", "DHNH2030").putString("work_id", "BNOF2029").commit();
        Activity homeWork = drawerItem(main, R.id.homework);
        assertTrue(homeWork instanceof AddHomeWorkActivity);
        TextView home = homeWork.findViewById(R.id.textViewHome);
        TextView work = homeWork.findViewById(R.id.textViewWork);
        assertTrue(AppHarness.waitFor(() -> home.getText().toString().startsWith("House 12, Road 5, Dhanmondi"), 10000));
        assertTrue(work.getText().toString().startsWith("Plot 10, Road 90, Gulshan 2"));
        // The test changes home and work, so the finally block always posts to the add-home and
        // add-work URLs, even when an assertion fails.
        try {
            Activity back = setFromSearch(homeWork, R.id.cardViewHome, "home", "STKB2018");
            TextView newHome = back.findViewById(R.id.textViewHome);
            assertTrue(AppHarness.waitFor(() -> newHome.getText().toString().startsWith("House 15, Road 2, Dhanmondi"), 10000));
            assertEquals("STKB2018", prefs.getString("home_id", ""));
            // Each step continues from the screen the previous step returned, not the first one,
            // which the search flow restarted.
            Activity again = setFromSearch(back, R.id.cardViewWork, "work", "NWMK2017");
            TextView newWork = again.findViewById(R.id.textViewWork);
            assertTrue(AppHarness.waitFor(() -> newWork.getText().toString().startsWith("Mirpur Road, New Market"), 10000));
            assertEquals("NWMK2017", prefs.getString("work_id", ""));
        } finally {
            call("POST", Api.INSTANCE.getUrl_add_home() + "30");
            call("POST", Api.INSTANCE.getUrl_add_work() + "29");
        }
    }

    /**
     * A card of the home and work screen -> search by code -> the pick, stored in Room once (the
     * search screen then watches Room no more); gives the home and work screen started again.
     */
    private static Activity setFromSearch(Activity homeWork, int card, String type, String code) {
        homeWork.findViewById(card).performClick();
        // The card's intent is taken from the shadow and used to build the search screen, so
        // whatever extras the card put in reach it.
        Intent started = Shadows.shadowOf(homeWork).getNextStartedActivity();
        ActivityController<SearchPlaceActivity> search = Robolectric.buildActivity(SearchPlaceActivity.class, started).setup();
        EditText box = search.get().findViewById(R.id.searchPlaceText);
        box.setText(code);
        // The search runs on the keyboard's search action, not on text change, so setText alone
        // would not start it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.get().findViewById(R.id.searchPlaceList);
        // The code is expected to match exactly one place.
        assertTrue(AppHarness.waitFor(() -> list.getCount() == 1, 10000));
        LifecycleRegistry lifecycle = (LifecycleRegistry) search.get().getLifecycle();
        // The observer count is taken before the pick, to prove afterwards that picking leaves no
        // lasting observer behind.
        int watchers = lifecycle.getObserverCount();
        list.performItemClick(null, 0, 0);
        Activity back = AppHarness.follow(search.get(), 10000);
        PlaceDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).placeDao();
        // Room must hold exactly one place of this type, carrying the new code, so the earlier
        // pick of the same type was replaced and not added beside it.
        assertTrue(AppHarness.waitFor(() -> {
            List<Place> rows = dao.getPlacesByType(type);
            return rows.size() == 1 && code.equals(rows.get(0).getCode());
        }, 10000));
        // The condition is never true, so this is a plain 300 ms pause that gives late observer
        // registrations time to happen before the count is compared.
        AppHarness.waitFor(() -> false, 300);
        assertEquals(watchers, lifecycle.getObserverCount());
        // The search screen is torn down by hand, since nothing else finishes it in this test.
        search.pause().stop().destroy();
        assertTrue(back instanceof AddHomeWorkActivity);
        return back;
    }

    @Test
    public void profileShowsTheUserAndPlaceCountsAndPasswordChangeIsAccepted() throws Exception {
        MainActivity main = loggedIn();
        PlaceDao dao = AppDatabase.getInstance(main).placeDao();
        // Room is awaited first because the profile's counts are compared with what Room holds.
        assertTrue(AppHarness.waitFor(() -> !dao.getPlacesByType("own").isEmpty() && !dao.getPlacesByType("saved").isEmpty(), 10000));
        Activity profile = drawerItem(main, R.id.profile);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals("Test User", text(profile, R.id.userName));
        assertEquals("user@example.com", text(profile, R.id.textView_email));
        assertEquals("01711000000", text(profile, R.id.textView_phone));
        assertEquals(String.valueOf(dao.getPlacesByType("own").size()), text(profile, R.id.tvOwnPlaces));
        assertEquals(String.valueOf(dao.getPlacesByType("saved").size()), text(profile, R.id.tvSavedPlaces));

        profile.findViewById(R.id.change_passlink).performClick();
        Activity change = AppHarness.follow(profile, 10000);
        assertTrue(change instanceof ChangePassActivity);
        ((EditText) change.findViewById(R.id.editTextOldPassword)).setText("password123");
        ((EditText) change.findViewById(R.id.editTextNewPassword)).setText("password123");
        change.findViewById(R.id.buttonChangePassword).performClick();
        assertTrue(AppHarness.waitFor(change::isFinishing, 10000));
        assertEquals(change.getString(R.string.change_pass_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutDrawerOpensHowToAndLoginStoresTheTokenThenRunsSplash() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // No loggedIn() call was made here, so the menu is in its logged-out form.
        assertFalse(menu.findItem(R.id.logout).isVisible());
        assertTrue(drawerItem(main, R.id.nav_manage) instanceof HowToActivity);

        assertTrue(menu.findItem(R.id.login).isVisible());
        Activity login = drawerItem(main, R.id.login);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("rahim@example.com");
        // A refused login shows the server's message and stores nothing.
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        assertTrue(AppHarness.waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused login must leave no token; "" is returned for both a missing and an empty
        // value.
        assertEquals("", prefs.getString("token", ""));
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("rahim456");
        login.findViewById(R.id.buttonLogin).performClick();
        // This is a one-element array so the lambda can hand out the intent it found.
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null, 10000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // The new token is kept in the field so call() checks that this login is live on the
        // server.
        token = prefs.getString("token", "");
        assertEquals(200, call("GET", Api.INSTANCE.getUsercheckurl()));
    }

    @Test
    public void logoutConfirmsThenClearsPrefsRoomAndServerLoginAndRunsSplash() throws Exception {
        MainActivity main = loggedIn();
        PlaceDao dao = AppDatabase.getInstance(main).placeDao();
        assertTrue(AppHarness.waitFor(() -> !dao.getPlacesByType("own").isEmpty(), 10000));
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.login).isVisible());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout first asks for confirmation; nothing is cleared until the positive button is
        // clicked.
        assertEquals(main.getString(R.string.sure_log_out), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // contains() is false only if the keys were removed, not merely set to empty.
        assertFalse(prefs.contains("token"));
        assertFalse(prefs.contains("name"));
        assertTrue(AppHarness.waitFor(() -> dao.getPlacesByType("own").isEmpty() && dao.getPlacesByType("saved").isEmpty(), 5000));
        // After logout the same token is refused by the backend, so the server-side login ended
        // too.
        assertEquals(401, call("GET", Api.INSTANCE.getUsercheckurl()));
    }

    @Test
    public void bottomNavigationLoggedOutOffersLoginInASnackbar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_own_places);
        // One second of looper time lets the snackbar appear before its views are looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("You need to login to use this feature",
                text(main, com.google.android.material.R.id.snackbar_text));
        TextView action = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(main.getString(R.string.login), action.getText().toString());
        action.performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenSheetsThenExitsOnSecondPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // settle() is called after each change, because the drawer and sheets only move while
        // frames are drawn.
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        BottomSheetBehavior<View> placeView = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_placeview));
        placeView.setState(BottomSheetBehavior.STATE_EXPANDED);
        settle(main);
        // Back steps the place sheet down one state at a time: expanded to collapsed, then
        // collapsed to hidden.
        main.onBackPressed();
        settle(main);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, placeView.getState());
        main.onBackPressed();
        settle(main);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, placeView.getState());
        // With nothing left open, the first press only shows the toast, and the second press
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageSwitchRestartsMainInBangla() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.switchLang).performClick();
        Activity again = AppHarness.follow(main, 5000);
        // The switch finishes the old activity and starts a new MainActivity, whose search hint
        // comes from the Bangla strings.
        assertTrue(main.isFinishing());
        assertTrue(again instanceof MainActivity);
        assertEquals("স্থান বা কোড খুঁজুন", ((EditText) again.findViewById(R.id.editText)).getHint().toString());
    }

    /** A logged-in MainActivity for the test user, with the prefs Splash stores. */
    private MainActivity loggedIn() throws Exception {
        // The login comes from the harness; the prefs below stand in for what Splash would store
        // after a real login.
        token = AppHarness.login("user@example.com", "password123");
        prefs.edit().putString("token", token).putString("user_id", "1").putString("name", "Test User")
                .putString("email", "user@example.com").putString("phone", "01711000000").commit();
        // Auth must be set before the activity is built, as in the directions tests.
        Api.INSTANCE.setAuth(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer item and builds the activity it starts. */
    private static Activity drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The activity the item started is awaited for up to five seconds and returned, built.
        return AppHarness.follow(main, 5000);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A second of display frames: the drawer slides only as the screen draws (computeScroll). */
    private static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        // The canvas matches the decor view's size, so every draw lays out the full screen. Twenty
        // steps of 50 ms make one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** The backend's status for a request made with the current token. */
    private int call(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The token travels in the Authorization header with the bearer scheme. getResponseCode()
        // sends the request and only the status is returned, never the body.
        c.setRequestProperty("Authorization", "bearer " + token);
        return c.getResponseCode();
    }
}
