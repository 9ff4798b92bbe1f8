/*
 * Robolectric entry that runs the app against a local resource server and saves screenshots. It
 * serves files from stubs/res-server and points BuildHelper's resource info URL there. For each
 * run and each activity named in the start.activity property, it builds the activity, settles the
 * main looper, logs the screen shown and writes a PNG of the window to target/shots, then tears
 * the activity down. The START, SCREEN and SHOT lines on standard output report progress.
 */
package ua.com.brivemex.md2genemulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.stubs.ResServer;

/**
 * The start command's host part (start.sh), not a test: starts the resource-server stand-in,
 * points the app at it, starts an activity, lets it settle and saves a screenshot of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs as a JUnit test so Robolectric can host the app; it asserts nothing and fails only on
     * an exception.
     */
    @Test
    public void start() throws Exception {
        // Android installs the manifest's content providers at start; Robolectric does not (Picasso's sets its context).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The server starts first because its base URL is known only afterwards; the URL is then
        // set before any activity can request resources.
        ResServer server = ResServer.start(new File("stubs/res-server"));
        BuildHelper.DEFAULT_RES_INFO_URL = server.baseUrl() + "res_info.json";
        System.out.println("START server " + server.baseUrl());
        // A comma-separated list of class names; without the property only MainActivity is
        // started.
        String[] names = System.getProperty("start.activity",
                "ua.com.brivemex.md2genemulator.gui.activity.MainActivity").split(",");
        // Defaults to one run. Each run starts every named activity once, and shot numbers keep
        // counting across runs: two names with start.runs=2 give start-1 to start-4.
        int runs = Integer.getInteger("start.runs", 1);
        // Creates the output folder when it is missing; the result of mkdirs is ignored.
        new File("target/shots").mkdirs();
        int shotNumber = 0;
        for (int run = 1; run <= runs; run++) {
            for (String name : names) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
                // setup runs create, start, post-create, resume and visible, so the decor view is
                // laid out before it is drawn.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
                settle();
                Activity activity = controller.get();
                shotNumber++;
                System.out.println("SCREEN " + shotNumber + ": " + shownScreen(activity));
                File shot = new File("target/shots/start-" + shotNumber + ".png").getAbsoluteFile();
                View root = activity.getWindow().getDecorView();
                // Size comes from the decor view's layout; the class-level NATIVE graphics mode
                // makes root.draw fill the bitmap with real pixels.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("SHOT " + shot);
                // Destroying and settling before the next activity keeps one screen's pending work
                // from running into the next.
                controller.pause().stop().destroy();
                settle();
            }
        }
        server.stop();
    }

    /** Runs the main looper, its clock moving as time passes, while background work (database, downloads, covers) posts back to it. */
    static void settle() throws InterruptedException {
        // 40 rounds of 50 ms move the looper clock forward 2 seconds and also wait about 2 seconds
        // of real time, so results posted from other threads run in a later round.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static String shownScreen(Activity activity) {
        if (activity instanceof FragmentActivity) {
            // Looks for a navigation host in main_host; its primary navigation fragment is the
            // destination being shown.
            Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_host);
            if (host != null && host.getChildFragmentManager().getPrimaryNavigationFragment() != null) {
                return host.getChildFragmentManager().getPrimaryNavigationFragment().getClass().getName();
            }
        }
        // Falls back to the activity's own class when there is no host or no destination.
        return activity.getClass().getName();
    }
}
