/*
 * Tests of where SplashActivity sends the user and what MainActivity's drawer header then shows.
 * AppHarness.follow returns the activity each Splash starts, and the shared preferences decide the
 * route. Empty preferences lead to Welcome. isFirst=false with no token leads to Main as a guest.
 * A refused token leads to Login, while no connection or a 503 answer still leads to Main. The
 * header helpers read the drawer's first header view, and the avatar letter is taken from what its
 * drawable draws. A share link is resolved through the package manager to MainActivity, which then
 * shows that place.
 */
package com.lannelia.lannelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannelia.lannelia.Activities.LoginActivity;
import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.SplashActivity;
import com.lannelia.lannelia.Activities.WelcomeActivity;
import com.lannelia.lannelia.Models.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** SplashActivity's routes and the drawer header MainActivity then shows; share links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppHarness.fresh();
        AppHarness.device(23.7509, 90.3935);
        // The default shared preferences, which Splash reads and writes; tests seed them before
        // launching it.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchWelcomesLaterOpensMainAsGuestRefusedTokenGoesToLoginOfflineToMain() throws Exception {
        Activity next = AppHarness.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        assertTrue(next instanceof WelcomeActivity);
        // The first launch stores isFirst=false, which sends the next launch past Welcome.
        assertFalse(prefs.getBoolean("isFirst", true));

        next = AppHarness.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        assertTrue(next instanceof MainActivity);
        // With no stored user, the header shows "Guest User", and its first letter is drawn on the
        // avatar.
        assertEquals("Guest User", header(next, R.id.textView_username));
        assertEquals("G", avatarLetter(next));

        prefs.edit().putString("token", "no-such-token").commit();
        Api.INSTANCE.setAuth(true);
        next = AppHarness.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        assertTrue(next instanceof LoginActivity);
        // The server refused the token, so authentication is cleared as well as Login being
        // opened.
        assertFalse(Api.INSTANCE.getIsauth());

        // No connection: the stored login cannot be checked, so the user goes on to the map.
        String port = System.getProperty("http.proxyPort");
        // Port 0 gets a free port, and closing the socket right away leaves nothing listening
        // there. Pointing http.proxyPort at it makes proxied connections refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda keep the intent it takes off the queue.
            assertTrue(AppHarness.waitFor(() -> (started[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null, 10000));
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            assertEquals(splash.getString(R.string.could_not_con_acc), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, so a failed assertion does not leave the later requests
            // refused.
            System.setProperty("http.proxyPort", port);
        }

        // A server failing for a while is no refused token: the login stays and the map opens.
        AppHarness.answer("/v1/auth/user", 503, "{\"message\":\"Service unavailable\"}");
        next = AppHarness.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        assertTrue(next instanceof MainActivity);
        AppHarness.answer("/v1/auth/user", 0, null);
    }

    @Test
    public void validTokenStoresTheUserAndOpensMainWithTheirName() throws Exception {
        String token = AppHarness.login("rahim@example.com", "rahim456");
        prefs.edit().putString("token", token).putBoolean("isFirst", false).commit();
        Activity next = AppHarness.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
        assertTrue(next instanceof MainActivity);
        assertTrue(Api.INSTANCE.getIsauth());
        // The user's id, name, email and phone from the server are stored in the preferences.
        // Points are only checked to be present.
        assertEquals("2", prefs.getString("user_id", null));
        assertEquals("Rahim Uddin", prefs.getString("name", null));
        assertEquals("rahim@example.com", prefs.getString("email", null));
        assertEquals("01811000000", prefs.getString("phone", null));
        assertNotNull(prefs.getString("points", null));
        assertEquals("Rahim Uddin", header(next, R.id.textView_username));
        assertEquals("rahim@example.com", header(next, R.id.textView_useremail));
        // The avatar shows the first letter of the stored name.
        assertEquals("R", avatarLetter(next));
    }

    @Test
    public void shareLinkOpensMainOnThatPlace() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Api.INSTANCE.getUrl_share_code() + "LAZP2003"));
        // Resolving the link through the package manager checks that the manifest routes the share
        // URL to MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // The resolved class name is set on the same intent, so MainActivity receives the link as
        // its starting intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, link.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        TextView code = main.findViewById(R.id.tvPvCode);
        assertTrue(AppHarness.waitFor(() -> code.getText().toString().equals("LAZP2003"), 10000));
        assertEquals("64/3 Lake Circus", ((TextView) main.findViewById(R.id.tvPvName)).getText().toString());
        // The device's first fix handles the intent again: the place view stays on that place.
        AppHarness.device(23.7509, 90.3935);
        // The condition is never true, so this just waits one second for the fix to be handled.
        AppHarness.waitFor(() -> false, 1000);
        assertEquals("LAZP2003", code.getText().toString());
    }

    private static String header(Activity main, int id) {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        // The labels live in the NavigationView's first header view, not in the activity layout.
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The letter drawn on the header's round avatar. */
    private static String avatarLetter(Activity main) {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        Drawable d = ((ImageView) nav.getHeaderView(0).findViewById(R.id.imagePerson)).getDrawable();
        // The drawable is drawn into a 48×48 canvas. The shadow canvas records text draws, and the
        // first one holds the letter; this fails if nothing was drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        d.setBounds(0, 0, 48, 48);
        d.draw(canvas);
        return Shadows.shadowOf(canvas).getDrawnTextEvent(0).text.toString();
    }
}
