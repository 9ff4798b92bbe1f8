package ua.com.brivemex.md2genemulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.stubs.ResServer;

/** Shared test steps: the resource-server stand-in, waiting for background work, static state. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server on the files in stubs/res-server and points the app at it. */
    public static ResServer startServer() throws Exception {
        ResServer server = ResServer.start(new File("stubs/res-server"));
        // This is a static field, so every later start in this JVM uses this server until the
        // field is set again.
        BuildHelper.DEFAULT_RES_INFO_URL = server.baseUrl() + "res_info.json";
        return server;
    }

    /**
     * Runs the main looper until the condition holds (background threads post to it); false on timeout.
     * The looper's clock moves as time passes, as a device's does (Picasso posts its results 200 ms later).
     */
    public static boolean settleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 20 ms and runs the tasks that are now due. The real
            // sleep below gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met right at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** GamesDatabase keeps its instance in a static field, which outlives each test's application. */
    public static void resetGamesDatabase() throws Exception {
        // Nulling the field makes the next open build the database against the current
        // application.
        Field field = GamesDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, null);
    }
}
