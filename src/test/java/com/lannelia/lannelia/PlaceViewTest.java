/*
 * Robolectric tests for MainActivity's place view. Each test begins from AppHarness.fresh() and a
 * device fix, builds MainActivity, then shows a place either through AppHarness.showAt or by
 * passing a hand-built Place to SearchPlace, and checks the texts, visibilities and started
 * intents that follow. Results that arrive later (Room lookups, Glide images, the distance,
 * dialogs) are polled with AppHarness.waitFor instead of being read at once. store() and own() use
 * the same AppDatabase singleton as the activity, so a test can set a place's saved state before
 * showing it, or watch its own-place row change afterwards. The upload test also calls the server
 * directly through call(), to create a place and to read back its image link.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.CustomDialog;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.RoomDB.PlaceDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** The place view, its actions and rules, and the place image dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceViewTest {
    /**
     * The activity under test. setUp builds a new one for every test, and the upload test replaces
     * it after it changes the login preferences.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHarness.fresh();
        // The device stands on the University of Dhaka.
        AppHarness.device(23.7340, 90.3928);
        // setup() takes the activity through create, start and resume before returning it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix is reported again once MainActivity exists, so that it reaches the activity
        // while it listens, as RunApp also does.
        AppHarness.device(23.7340, 90.3928);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        // Gives View.VISIBLE, INVISIBLE or GONE, which the tests compare against those constants.
        return main.findViewById(id).getVisibility();
    }

    /** A stored row as the own and saved lists keep them. */
    private static void store(String code, String type) {
        // Every field is empty except the sixth, the code, and the seventh, the type. own()
        // filters rows by that type, so "saved" or "own" decides which list the row joins.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).placeDao()
                .insertAll(new Place("", "", "", "", "", code, type, "", "", "", "", "", ""));
    }

    private int topIcon(int id) {
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom. The shadow reports the resource id it was created from, so the result can be
        // compared with R.drawable.saved.
        return Shadows.shadowOf(((Button) main.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void placeViewShowsThePlaceAndItsActionsWork() {
        // The row is stored before the place is shown, so the save icon is expected to turn to
        // R.drawable.saved once the Room lookup answers.
        store("DMCH2001", "saved");
        AppHarness.showAt(main, 23.7257, 90.3976, "DMCH2001");
        assertEquals("Secretariat Road", text(R.id.tvPvName));
        assertEquals("Bakshibazar, Bakshibazar, Dhaka", text(R.id.tvPvAddress));
        assertEquals("1000", text(R.id.tvPvpostcode));
        assertEquals(View.VISIBLE, shown(R.id.postalcontainer));
        assertEquals("Health", text(R.id.tvPvtype));
        assertEquals("Hospital", text(R.id.tvPvSubType));
        // Matches digits, a dot, exactly two digits and " km", for example "1.07 km". The text is
        // polled because it is not set at once.
        assertTrue(AppHarness.waitFor(() -> text(R.id.tvPvDistance).matches("\\d+\\.\\d\\d km"), 5000));
        assertEquals(View.VISIBLE, shown(R.id.distanceLayout));
        assertEquals(View.VISIBLE, shown(R.id.uberbutton));
        // Own and saved state from Room: saved, not own.
        assertTrue(AppHarness.waitFor(() -> topIcon(R.id.btPvSave) == R.drawable.saved, 5000));
        // The stored row has type "saved" and not "own", so the more button stays gone.
        assertEquals(View.GONE, shown(R.id.btPvMore));
        // The image arrives through Glide.
        assertEquals(View.VISIBLE, shown(R.id.placeViewImage));
        assertTrue(AppHarness.waitFor(() -> ((ImageView) main.findViewById(R.id.imageViewPlace)).getDrawable() != null, 5000));
        // A tap on the image views it.
        main.findViewById(R.id.imageViewPlace).performClick();
        // The result of waitFor is ignored here; the next assertion fails if the fragment never
        // appeared.
        AppHarness.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("viewImage") != null, 1000);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("viewImage") instanceof CustomDialog);

        main.findViewById(R.id.tvPvContact).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the share check
        // further down sees only the share intent.
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-55165088", dial.getDataString());

        main.findViewById(R.id.copy_address).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the name and the address joined by ", ".
        assertEquals("Secretariat Road, Bakshibazar, Bakshibazar, Dhaka", clip.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.btPvShare).performClick();
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the share URL base followed directly by the code.
        assertEquals(Api.INSTANCE.getUrl_share_code() + "DMCH2001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void placeViewRulesForCodePostcodePhoneAndName() {
        // From the assertions: the second argument is the address, the fourth and fifth are
        // longitude and latitude, and the sixth is the code. Then come the city, area, postcode,
        // type, subtype and phone, in arguments eight to thirteen.
        main.SearchPlace(new Place("", "Kawran Bazar", "", "90.39", "23.75", "ABCD1234", "", "Dhaka", "Tejgaon",
                "1215", "Shop", "Market", "01711000000"));
        assertEquals(View.VISIBLE, shown(R.id.btPvShare));
        assertEquals(View.VISIBLE, shown(R.id.btPvSave));
        assertEquals(View.VISIBLE, shown(R.id.postalcontainer));
        assertEquals(View.VISIBLE, shown(R.id.placenumber));
        // Without a comma the whole address is the name too.
        assertEquals("Kawran Bazar", text(R.id.tvPvName));
        // The address row is the address, then the area (ninth argument), then the city (eighth
        // argument).
        assertEquals("Kawran Bazar, Tejgaon, Dhaka", text(R.id.tvPvAddress));

        // Each code differs from ABCD1234 in a single way: lower case, one character short, one
        // character extra, or digits first. Each one still shows in tvPvCode, but share and save
        // become INVISIBLE.
        for (String code : new String[]{"abcd1234", "ABCD123", "ABCD12345", "1234ABCD"}) {
            main.SearchPlace(new Place("", "Road 1, Kawran Bazar", "", "90.39", "23.75", code, "", "Dhaka", "Tejgaon",
                    "", "Shop", "Market", "1234"));
            assertEquals(code, text(R.id.tvPvCode));
            assertEquals(code, View.INVISIBLE, shown(R.id.btPvShare));
            assertEquals(code, View.INVISIBLE, shown(R.id.btPvSave));
            // Here the postcode is empty and the phone has only four digits, and both rows are
            // expected to be gone.
            assertEquals(View.GONE, shown(R.id.postalcontainer));
            assertEquals(View.GONE, shown(R.id.placenumber));
            // With a comma in the address, the text before the first comma becomes the name. For
            // "Road 1, Kawran Bazar" that gives the name "Road 1" and the address "Kawran Bazar,
            // Tejgaon, Dhaka".
            assertEquals("Road 1", text(R.id.tvPvName));
            assertEquals("Kawran Bazar, Tejgaon, Dhaka", text(R.id.tvPvAddress));
        }
    }

    /** Rule: a place shown over another while a layout is pending replaces it, and the sheet stays collapsed. */
    @Test
    public void placeShownOverAnotherWhileLayoutIsPendingKeepsTheSheetCollapsed() {
        AppHarness.showAt(main, 23.7257, 90.3976, "DMCH2001");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet_placeview));
        assertTrue(AppHarness.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 2000));
        // requestLayout marks the container as needing layout, so SearchPlace runs while a layout
        // pass is still pending, which is the case the rule covers.
        main.findViewById(R.id.placecontainer).requestLayout();
        main.SearchPlace(new Place("", "Kawran Bazar", "", "90.39", "23.75", "ABCD1234", "", "Dhaka", "Tejgaon",
                "1215", "Shop", "Market", "01711000000"));
        // Polled because the sheet's state settles only after the pending layout runs.
        assertTrue(AppHarness.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 2000));
        assertEquals("ABCD1234", text(R.id.tvPvCode));
    }

    @Test
    public void offlineLocalModeLocksThePlaceActionsUntilOnline() {
        AppHarness.showAt(main, 23.7257, 90.3976, "DMCH2001");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored further down.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the device counts as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btPvShare).performClick();
        // Offline, the share button starts no activity.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        ViewGroup actions = main.findViewById(R.id.moreItemLayout);
        for (int i = 0; i < actions.getChildCount(); i++) assertFalse(actions.getChildAt(i).isClickable());
        // A click on the container itself, rather than on a locked child, brings up the toast.
        actions.performClick();
        assertEquals("You need to enable Internet to access this options", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the same click leaves local mode (isLocal is FALSE) and unlocks
        // every child again.
        actions.performClick();
        assertEquals(Boolean.FALSE, Api.INSTANCE.isLocal());
        for (int i = 0; i < actions.getChildCount(); i++) assertTrue(actions.getChildAt(i).isClickable());
    }

    @Test
    public void ownPlaceWithoutImagePicksAndUploadsOne() throws Exception {
        // The logged-in user's own place without an image (new on the server, so surely
        // without one, far from every other place): its image row offers to pick a picture, and
        // the picked picture is uploaded, stored and shown.
        String token = AppHarness.login("user@example.com", "password123");
        // A form POST creates the place on the server, and the uCode field of the JSON answer is
        // the new place's code.
        String code = new JSONObject(call(Api.INSTANCE.getUrl_add_place(), token,
                "Address=Road+7%2C+Uttara&pType=Residential&latitude=23.8700&longitude=90.4500")).getString("uCode");
        // commit() writes synchronously, so the activity built next already reads the token and
        // name, and setAuth(true) marks it as signed in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", token).putString("name", "Test User").commit();
        Api.INSTANCE.setAuth(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaceDao dao = AppDatabase.getInstance(main).placeDao();
        // Waits until Room's own list holds the new code, which proves the activity fetched the
        // user's places.
        assertTrue(AppHarness.waitFor(() -> own(dao, code) != null, 5000));
        AppHarness.showAt(main, 23.8700, 90.4500, code);
        // btPvMore starts visible: the image row, which Room's own-place answer shows, tells that it came.
        assertTrue(AppHarness.waitFor(() -> shown(R.id.btPvMore) == View.VISIBLE && shown(R.id.placeViewImage) == View.VISIBLE, 5000));
        main.findViewById(R.id.imageViewPlace).performClick();
        AppHarness.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("selectPicture") != null, 1000);
        CustomDialog picker = (CustomDialog) main.getSupportFragmentManager().findFragmentByTag("selectPicture");
        View pick = picker.getView().findViewById(R.id.dialogPickImage);
        assertEquals(View.VISIBLE, pick.getVisibility());

        pick.performClick();
        // The pick button asked for content with ACTION_GET_CONTENT; the recorded request also
        // holds the request code used by receiveResult.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        // An 8×8 RGB PNG is written to a temporary file that is deleted when the JVM exits.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Hands the activity RESULT_OK with the file's Uri, answering the recorded request as a
        // picker would.
        Shadows.shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView image = picker.getView().findViewById(R.id.dialogImage);
        assertTrue(AppHarness.waitFor(() -> image.getDrawable() != null, 5000));
        // Once an image is shown in the dialog, the pick button is gone.
        assertEquals(View.GONE, pick.getVisibility());
        // The server's record for the code is read, and the image_link of its first image is the
        // uploaded picture's link.
        String link = new JSONObject(call(Api.INSTANCE.getUrl_geo_search() + code, null, null))
                .getJSONArray("images").getJSONObject(0).getString("image_link");
        // The own row in Room must take that same link, which shows the upload was stored locally
        // too.
        assertTrue(AppHarness.waitFor(() -> link.equals(own(dao, code).getImglink()), 5000));
    }

    private static Place own(PlaceDao dao, String code) {
        // A linear scan of the rows of type "own". Returns null while the code is not there yet,
        // which the waitFor calls rely on.
        for (Place p : dao.getPlacesByType("own")) if (p.getCode().equals(code)) return p;
        return null;
    }

    /** A GET, or a form POST, to the stand-in, with the user's token if given. */
    private static String call(String url, String token, String form) throws Exception {
        // Without a form this is a GET. setDoOutput(true) makes the connection send a POST body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The token goes in an Authorization header as "bearer " followed by the token.
        if (token != null) c.setRequestProperty("Authorization", "bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an HTTP error status, so a failing call fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
