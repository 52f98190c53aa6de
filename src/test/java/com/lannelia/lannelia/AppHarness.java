/*
 * Gives Robolectric tests a shared local HTTP backend, granted permissions, a simulated location,
 * and helpers that run the main looper until the app reaches a state. backend() starts
 * BackendServer once and routes the JVM's HTTP traffic to it through the proxy properties, so the
 * app's URLs reach it unchanged. fresh() must run at the start of each test to drop the singletons
 * and flags the previous test left. answer() overrides single paths, waitFor() runs the looper
 * frame by frame, and the other helpers build on it to start, follow and inspect activities.
 */
package com.lannelia.lannelia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lannelia.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Joins a Robolectric run to the backend stand-in, the device's permissions and location. */
public final class AppHarness {
    private static BackendServer server;
    /**
     * Paths that answer has overridden, so fresh can remove them and a second answer for the same
     * path replaces the first.
     */
    private static final List<String> answered = new java.util.ArrayList<>();

    private AppHarness() { }

    /** Starts the backend stand-in once and points the JVM's HTTP proxy at it. */
    public static synchronized BackendServer backend() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            // PATCH is added before any request is made, because the JVM's HttpURLConnection
            // checks the method list when setRequestMethod is called.
            allowPatch();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /**
     * Each Robolectric test gets a new application, but app classes keep their statics: the
     * backend is started once, and the singletons that hold the last test's context are dropped.
     */
    public static BackendServer fresh() {
        try {
            // Clearing instance makes the next getInstance build a new queue and database on the
            // new application's context instead of keeping the previous test's.
            for (Class<?> c : new Class<?>[]{com.lannelia.lannelia.Models.RequestQueueSingleton.class,
                    com.lannelia.lannelia.RoomDB.AppDatabase.class}) {
                java.lang.reflect.Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The Api flags are process-wide too, so a login or local view in one test would otherwise
        // carry over into the next.
        com.lannelia.lannelia.Models.Api.INSTANCE.setAuth(false);
        com.lannelia.lannelia.Models.Api.INSTANCE.setLocal(false);
        // Loops over a copy because answer removes entries from the list during the loop; a null
        // body only removes the override.
        for (String path : new java.util.ArrayList<>(answered)) answer(path, 0, null);
        return backend();
    }

    /**
     * Until fresh() (or a null body), requests under path get this status and body instead of the
     * stand-in's answer: a server error, or a reply the stand-in's data never gives.
     */
    public static void answer(String path, int status, String body) {
        try {
            java.lang.reflect.Field f = BackendServer.class.getDeclaredField("server");
            f.setAccessible(true);
            // BackendServer's HttpServer is reached through its private server field; HttpServer
            // picks the longest matching path, so a context made here wins over broader ones.
            com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) f.get(backend());
            // Any earlier override of the same path is removed first, because HttpServer refuses
            // two contexts with the same path.
            if (answered.remove(path)) http.removeContext(path);
            if (body == null) return;
            answered.add(path);
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            http.createContext(path, ex -> {
                synchronized (server) {
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    // The length is the UTF-8 byte count; an empty body gives length 0, which
                    // HttpExchange treats as chunked transfer rather than as no body.
                    ex.sendResponseHeaders(status, bytes.length);
                    ex.getResponseBody().write(bytes);
                    ex.close();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android's HttpURLConnection sends PATCH (PlaceTask's home and work); the JVM's refuses it
     * unless its list of methods names it.
     */
    private static void allowPatch() {
        try {
            // The static methods array is replaced through Unsafe because the field is final; the
            // new list is the JVM's default methods plus PATCH.
            java.lang.reflect.Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods),
                    new String[]{"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants what Splash asks and puts the device at the given place (GPS and network fixes). */
    public static void device(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        shadowApp.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager slm = Shadows.shadowOf(lm);
        // Both providers are enabled and get the same fix, so the app sees the point whichever
        // provider it asks; the time stamps are set to now so the fix's age is current.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            slm.setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5f);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            slm.simulateLocation(l);
        }
    }

    /**
     * Runs the main looper (where Volley answers arrive) until the condition holds or time runs out.
     * The looper's clock moves a frame each turn, so layout and animations run as on a device.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, so a 5000 ms wait allows at most about 5000 / 20 = 250
        // turns, fewer when each idle takes longer.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each turn moves the paused looper's clock on by 16 ms and runs whatever falls due,
            // then sleeps 20 ms of real time so background threads such as Volley's can post their
            // results.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for the activity to start another one and builds that one as the system would. */
    public static Activity follow(Activity from, long millis) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a second follow on the same
        // activity waits for a later start.
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null, millis);
        if (next[0] == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in at the backend stand-in, as LoginActivity would, and gives the token. */
    public static String login(String email, String password) throws java.io.IOException, org.json.JSONException {
        // Posts the form directly without Volley, so the token is ready before any activity
        // starts; the fields are joined unencoded, so callers pass values without & or =.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(com.lannelia.lannelia.Models.Api.INSTANCE.getUrl_login()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("email=" + email + "&password=" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8)).getString("token");
    }

    /** The map stand-in that the activity's MapView hands to the app. */
    public static com.mapbox.mapboxsdk.maps.MapboxMap map(Activity a) {
        com.mapbox.mapboxsdk.maps.MapboxMap[] m = new com.mapbox.mapboxsdk.maps.MapboxMap[1];
        ((com.mapbox.mapboxsdk.maps.MapView) a.findViewById(R.id.mapview)).getMapAsync(x -> m[0] = x);
        waitFor(() -> m[0] != null, 2000);
        return m[0];
    }

    /** A long press where the place stands shows it in the place view. */
    public static void showAt(Activity a, double lat, double lon, String code) {
        // Zoom 17 centres the camera on the place before the long press; success is judged by
        // tvPvCode showing the code within 5 s.
        map(a).moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(
                new com.mapbox.mapboxsdk.geometry.LatLng(lat, lon), 17));
        a.findViewById(R.id.mapview).performLongClick();
        TextView shown = a.findViewById(R.id.tvPvCode);
        if (!waitFor(() -> shown.getText().toString().equals(code), 5000)) throw new AssertionError("place view did not show " + code);
    }

    /** MainActivity with the device at the given place, once its map has centred on that fix. */
    public static com.lannelia.lannelia.Activities.MainActivity startMain(double lat, double lon) {
        // The fix is set before building, so the first location request finds it, and again after
        // setup, so listeners the activity registered meanwhile receive it too; the camera
        // reaching zoom 17 shows the fix was used.
        device(lat, lon);
        com.lannelia.lannelia.Activities.MainActivity main =
                Robolectric.buildActivity(com.lannelia.lannelia.Activities.MainActivity.class).setup().get();
        device(lat, lon);
        com.mapbox.mapboxsdk.maps.MapboxMap map = map(main);
        if (!waitFor(() -> map.getCameraPosition().zoom == 17, 5000)) throw new AssertionError("no fix reached the map");
        return main;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static void texts(View v, List<String> out) {
        // A view that is not VISIBLE or has no rectangle on screen is skipped together with its
        // whole subtree.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Text takes precedence over hint, and an empty field is listed by its hint in
            // brackets; for example, a blank box hinted Search gives [Search].
            if (t != null && t.length() > 0) out.add(t.toString());
            else if (h != null && h.length() > 0) out.add("[" + h + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
