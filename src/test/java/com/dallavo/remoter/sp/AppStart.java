/*
 * Drives a whole app start in one test. The main activity is set up, each activity the host was
 * asked to start is built by class name and set up in turn, and the looper runs. Any DongleService
 * start request is then honoured and the looper runs again. runLooper mixes real sleeps with
 * idling the main looper so background threads can post their answers, and printTexts walks the
 * view tree depth-first. Screen size and landscape orientation come from the Config qualifiers.
 */
package com.dallavo.remoter.sp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README: mvn test -Dtest=AppStart): Robolectric is the Android host. It creates the application,
 * launches the launcher activity and what that starts, runs the main looper for a few seconds with the
 * stand-in servers up, prints the texts of the main screen and writes the main window to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        // The queue is drained until empty, so activities started by an activity built inside this
        // loop are set up as well.
        while ((started = host.getNextStartedActivity()) != null) {
            System.out.println("host: starting activity " + started);
            // An intent with no component has no class to build, so it is only logged.
            if (started.getComponent() == null) {
                continue;
            }
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        }
        runLooper(3000);
        // Services are collected only after the looper has run, so those started from posted work
        // are included; any service other than DongleService is only logged.
        while ((started = host.getNextStartedService()) != null) {
            System.out.println("host: starting service " + started);
            if (started.getComponent() != null && DongleService.class.getName().equals(started.getComponent().getClassName())) {
                // Created, then started with flags 0 and start id 1.
                Robolectric.buildService(DongleService.class, started).create().startCommand(0, 1);
            }
        }
        runLooper(3000);
        System.out.println("Main screen texts:");
        printTexts(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The decor view has its size only after layout, taken from the 960x540dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed even if compress fails; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main window written to target/main-screen.png");
    }

    private static void runLooper(long millis) throws InterruptedException {
        // After each 100 ms real sleep, the tasks ready on the main looper run; 3000 gives 30
        // rounds.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields print too, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
