/*
 * Runs the app under Robolectric for a bounded time and writes a PNG of each activity it starts. A
 * local Backend listens on the port taken from the app's base URL, and then BootActivity is set
 * up. A polling loop idles the main looper every 50 ms and builds every activity intent the app
 * has started. Each new screen pushes the deadline back, so the run ends only after a quiet spell
 * with no new activity.
 */
package com.jalrorix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The host's part of the start (README): the backend stand-in starts at the app's setting
 * socialmatic_base_url, then Robolectric creates the application and starts
 * BootActivity, then the main looper runs; every screen that shows is saved as a PNG under
 * target/screens/. Not part of the test run (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Seconds of quiet before the run ends, read from the launcher.seconds system property (8
        // if unset).
        long seconds = Long.getLong("launcher.seconds", 8);
        File screens = new File("target/screens");
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        com.jalrorix.BackendTest.playsTheAppsMedia();
        // The backend has to be listening before BootActivity is set up, so that the first
        // requests the app makes reach it.
        Backend backend = new Backend(Backend.portOf(app.getString(R.string.socialmatic_base_url))).start();
        Activity current = Robolectric.buildActivity(BootActivity.class).setup().get();
        int shown = 0;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // The deadline restarts from each new screen: with 8 seconds, a screen started at
                // second 5 moves the end to second 13.
                end = System.currentTimeMillis() + seconds * 1000;
                // Gives background threads time to post their replies; the idle that follows runs
                // them before the snapshot.
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                shown++;
                // Files are numbered in start order: the third screen, a MainActivity, becomes
                // 03-MainActivity.png.
                save(current, new File(screens, String.format("%02d-%s.png", shown, current.getClass().getSimpleName())));
            }
            Thread.sleep(50);
        }
        // The last screen is saved again after the wait. If no activity was started, the counter
        // is still 0 and the file is 00-BootActivity-last.png.
        if (!current.isFinishing()) {
            save(current, new File(screens, String.format("%02d-%s-last.png", shown, current.getClass().getSimpleName())));
        }
        backend.stop();
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file);
    }
}
