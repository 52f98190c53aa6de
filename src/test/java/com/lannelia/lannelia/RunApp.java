/*
 * Walks the app's start-up the way a returning user would. A stored token and isFirst=false make
 * Splash check the login with the server. The loop hands each activity to AppHarness.follow and
 * takes the activity it started, failing if none starts, until it reaches MainActivity. A second
 * fix then fills the address fields, the nearby tab is selected, and the main looper is idled.
 * Finally the texts are collected from the decor view and the view is drawn into a PNG.
 */
package com.lannelia.lannelia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a returning user would, under Robolectric: the backend stand-in, the permissions
 * granted, the device in Dhaka, SplashActivity, then each activity it starts, up to MainActivity,
 * whose explore sheet the user opens. Prints what MainActivity shows and writes target/runapp.png.
 * Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHarness.fresh();
        AppHarness.device(23.7509, 90.3935);
        // A returning user: signed in before, so Splash checks the stored login with the server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", AppHarness.login("user@example.com", "password123"))
                .putBoolean("isFirst", false).commit();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Checked with instanceof on the activity itself, so the loop ends as soon as MainActivity
        // is reached.
        while (!(activity instanceof MainActivity)) {
            System.out.println("started: " + activity.getClass().getSimpleName());
            Activity next = AppHarness.follow(activity, 10000);
            if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            activity = next;
        }
        System.out.println("started: MainActivity");
        // The device reports a fix while MainActivity listens; the search box gets its address.
        AppHarness.device(23.7509, 90.3935);
        final Activity main = activity;
        // The result is not checked; the run goes on even if the address never arrives.
        AppHarness.waitFor(() -> ((TextView) main.findViewById(R.id.editText)).length() > 0
                && ((TextView) main.findViewById(R.id.tvCurrentAddress)).length() > 0, 10000);
        // The user opens the explore sheet from the bottom navigation.
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_nearby_places);
        // Advances the main looper's clock by one second so that posted work and sheet animations
        // run before texts are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppHarness.texts(root, texts);
        System.out.println("=== MainActivity shows ===");
        for (String t : texts) System.out.println(t);

        // The bitmap takes the decor view's laid-out size. With NATIVE graphics mode, draw renders
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/runapp.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
