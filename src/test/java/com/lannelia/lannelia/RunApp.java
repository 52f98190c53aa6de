package com.lannelia.lannelia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lannelia.lannelia.Activities.MainActivity;
import com.lannelia.lannelia.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would, under Robolectric: the backend stand-in, the permissions granted,
 * the device in Dhaka, SplashActivity, then each activity it starts, up to MainActivity. Prints
 * what MainActivity shows and writes target/runapp.png. Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHarness.fresh();
        AppHarness.device(23.7509, 90.3935);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            System.out.println("started: " + activity.getClass().getSimpleName());
            Activity next = AppHarness.follow(activity, 10000);
            if (next == null) {
                // A screen that waits for the user (the first launch's welcome): press its button.
                firstButton(activity.getWindow().getDecorView()).performClick();
                next = AppHarness.follow(activity, 10000);
            }
            if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            activity = next;
        }
        System.out.println("started: MainActivity");
        // The device reports a fix while MainActivity listens; the search box gets its address.
        AppHarness.device(23.7509, 90.3935);
        final Activity main = activity;
        AppHarness.waitFor(() -> ((android.widget.TextView) main.findViewById(R.id.editText)).length() > 0, 10000);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppHarness.texts(root, texts);
        System.out.println("=== MainActivity shows ===");
        for (String t : texts) System.out.println(t);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/runapp.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static View firstButton(View v) {
        if (v instanceof android.widget.Button) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View b = firstButton(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
