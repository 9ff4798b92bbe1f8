/*
 * Runs the game screen and its on-screen pad under Robolectric. downloadedGame copies a sample ROM
 * into the default downloads directory and records its CRC in the games database. open() starts
 * the screen with that hash through the same starter call the app uses. The tests then read the
 * core view's text to see what the running core received. Other tests measure a VirtualKeypad on
 * its own to map pad touches to direction keys, and save button positions and scales through
 * ViewSaveStateHelper before restoring them into fresh keypads.
 */
package ua.com.brivemex.md2genemulator;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.gui.activity.RetroGameActivity;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentPaywallDialogHolder;
import ua.com.brivemex.md2genemulator.gui.model.RetroGameActivityViewModel;
import ua.com.brivemex.md2genemulator.gui.view.ViewSaveStateHelper;
import ua.com.brivemex.md2genemulator.gui.view.VirtualKeypad;

/** The game screen with its pad and the pad layout store. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Application context from Robolectric, used for the downloads directory, the database and
     * string lookups.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset games database, so the unknown-hash case finds no row and
        // each played count is read from a known start.
        TestSupport.resetGamesDatabase();
    }

    /** A sample ROM as a finished download leaves it: the file plus its game_files row. */
    private String downloadedGame(boolean keepFile) throws Exception {
        // The absolute path of this file is what the game_files row stores, so the screen finds
        // the ROM at exactly this location.
        File rom = new File(LocalStorageProvider.Companion.getDefaultDownloadsDir(ctx), "star_courier.md");
        // Files.copy throws if the target already exists, so a second call within one test only
        // works if the earlier copy was deleted.
        Files.copy(Paths.get("stubs/res-server/roms/star_courier.md"), rom.toPath());
        // The CRC of the copied bytes is both the row's key and the hash the caller later passes
        // to open().
        String crc = LocalStorageProvider.Companion.crc32(rom);
        // The insert runs on its own thread, and join() makes the method return only after the row
        // is written.
        Thread insert = new Thread(() -> GamesDatabase.Companion.getInstance(ctx).gameFileDao()
                .insert(new GameFile(crc, rom.getPath(), "Star Courier")));
        insert.start();
        insert.join();
        // With keepFile false, the row stays but the file is gone, which gives the missing-file
        // case.
        if (!keepFile) rom.delete();
        return crc;
    }

    /**
     * A plain activity only serves as the caller of loadGameFile; the shadow captures the intent
     * it starts, and the game screen is built from that intent with the extras the app itself
     * would send.
     */
    private RetroGameActivity open(String hash) {
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RetroGameActivity.loadGameFile(list, hash);
        return Robolectric.buildActivity(RetroGameActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Down time and event time are both 0 and meta state is 0; the coordinates are in the view's
     * own space because the event goes straight to that view.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void downloadedGameRunsTakesPadKeysGoesOnAfterThePaywallAndExits() throws Exception {
        // The hash is passed in lower case, so this run also expects the lookup to accept a
        // lower-case CRC.
        RetroGameActivity game = open(downloadedGame(true).toLowerCase());
        TextView core = game.findViewById(R.id.core_view);
        // The core view names the loaded file once the game runs; this waits up to 5 s for that.
        assertTrue(TestSupport.settleUntil(() -> core.getText().toString().contains("star_courier.md"), 5000));
        RetroGameActivityViewModel model = new ViewModelProvider(game).get(RetroGameActivityViewModel.class);
        // Opening the game counts as one play.
        assertEquals(1, model.repository.getPlayedGameCount());

        // A sends KEYCODE_Y (as VirtualKeypad maps it); the pad's top-right corner is UP_RIGHT.
        View pad = game.findViewById(R.id.btn_gpad);
        // Y is pressed before the pad, yet it ends the expected list, so the test does not expect
        // keys in press order.
        touch(game.findViewById(R.id.btn_A), MotionEvent.ACTION_DOWN, 1, 1);
        // x is width - 1 and y is 1, a point in the pad's top-right corner.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() - 1, 1);
        assertTrue(core.getText().toString().endsWith(
                "keys down: " + KEYCODE_DPAD_UP + " " + KEYCODE_DPAD_RIGHT + " " + KeyEvent.KEYCODE_Y));

        FragmentPaywallDialogHolder paywall = new FragmentPaywallDialogHolder();
        paywall.show(game.getSupportFragmentManager(), null);
        // The dialog is created asynchronously, so this waits for it before the core is paused.
        TestSupport.settleUntil(() -> paywall.getDialog() != null, 2000);
        // Pausing through the view model should show "paused" in the core text at once, with no
        // wait.
        model.setRunning(false);
        assertTrue(core.getText().toString().contains("paused"));
        paywall.requireDialog().cancel(); // as the back key does
        // Cancelling the paywall should resume the core and also remove the fragment.
        assertTrue(TestSupport.settleUntil(() -> core.getText().toString().contains("running"), 2000));
        assertFalse(paywall.isAdded());

        // Exit asks for confirmation first; only the positive button finishes the screen.
        game.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.settleUntil(game::isFinishing, 2000));
        // Leaving the game must not add a second play to the count.
        assertEquals(1, model.repository.getPlayedGameCount());
    }

    @Test
    public void unknownHashOrMissingFileEndsTheScreenWithAToast() throws Exception {
        // Two cases share one check: a hash with no row, and a row whose file was deleted.
        for (String hash : new String[]{"0BADC0DE", downloadedGame(false)}) {
            RetroGameActivity game = open(hash);
            assertTrue(TestSupport.settleUntil(game::isFinishing, 5000));
            assertEquals(ctx.getString(R.string.game_file_error), ShadowToast.getTextOfLatestToast());
            // A game that never loads must not count as played.
            assertEquals(0, new ViewModelProvider(game).get(RetroGameActivityViewModel.class).repository.getPlayedGameCount());
        }
        // One error toast per case, so exactly two in all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void padSectorsFollowTheTouchAngle() {
        // The keypad is built without an activity; the listener keeps the set of key codes
        // currently held, adding on ACTION_DOWN and removing on any other action.
        VirtualKeypad keypad = new VirtualKeypad(ctx);
        Set<Integer> down = new TreeSet<>();
        keypad.addInput(e -> {
            if (e.getAction() == KeyEvent.ACTION_DOWN) down.add(e.getKeyCode());
            else down.remove(e.getKeyCode());
        });
        // Measure and layout give the pad a real size; without them its width and height are 0,
        // and every touch would land at the centre.
        keypad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, 400, 400);
        View pad = keypad.findViewById(R.id.btn_gpad);
        // angle in degrees (0 = right, counter-clockwise), then the directions held down;
        Object[][] cases = {{0.0, KEYCODE_DPAD_RIGHT}, {45.0, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT},
                {90.0, KEYCODE_DPAD_UP}, {135.0, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT}, {180.0, KEYCODE_DPAD_LEFT},
                {-135.0, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT}, {-90.0, KEYCODE_DPAD_DOWN},
                {-45.0, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN}};
        for (Object[] c : cases) {
            // Each case places a touch 40 px from the pad centre at that angle. y is subtracted
            // because screen y grows downward, so 45° gives (cx + 28.3, cy - 28.3), which the case
            // expects to hold both UP and RIGHT.
            double a = Math.toRadians((Double) c[0]);
            touch(pad, MotionEvent.ACTION_MOVE, (float) (pad.getWidth() / 2 + 40 * Math.cos(a)),
                    (float) (pad.getHeight() / 2 - 40 * Math.sin(a)));
            Set<Integer> expected = new TreeSet<>();
            for (int i = 1; i < c.length; i++) expected.add((Integer) c[i]);
            // The whole set is compared, so a key still held from the previous angle fails the
            // case; each move must release the keys of the sector it left.
            assertEquals("angle " + c[0], expected, down);
        }
        // A press at the top centre followed by a release must leave no direction held.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 0);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, 0);
        assertTrue(down.isEmpty());
    }

    @Test
    public void padLayoutSavedByTagComesBackUntilResetToDefaults() {
        ViewSaveStateHelper helper = new ViewSaveStateHelper();
        VirtualKeypad edited = new VirtualKeypad(ctx);
        View a = edited.findViewWithTag(ViewSaveStateHelper.btn_A_tag);
        a.setX(12.7f);
        a.setY(30);
        a.setScaleX(1.5f);
        // Position and scale are saved by separate calls under the same tag.
        helper.saveNewPosition(a, ViewSaveStateHelper.btn_A_tag);
        helper.saveNewScale(a, ViewSaveStateHelper.btn_A_tag);
        View start = edited.findViewWithTag(ViewSaveStateHelper.btn_start_tag);
        start.setX(5);
        start.setY(6);
        helper.saveNewPosition(start, ViewSaveStateHelper.btn_start_tag);
        start.setX(0);
        start.setY(0);
        helper.saveNewPosition(start, ViewSaveStateHelper.btn_start_tag); // (0,0) is not stored

        // A new helper restores into a new keypad, so the saved layout outlives the helper that
        // wrote it.
        VirtualKeypad next = new VirtualKeypad(ctx);
        new ViewSaveStateHelper().restoreSavedPositions(next);
        View a2 = next.findViewWithTag(ViewSaveStateHelper.btn_A_tag);
        // The x saved as 12.7 comes back as 12, so the stored position drops the fraction instead
        // of rounding, which would give 13.
        assertEquals(12f, a2.getX(), 0);
        assertEquals(30f, a2.getY(), 0);
        // Only scaleX was set, yet scaleY is checked, so one saved scale is applied to both axes.
        assertEquals(1.5f, a2.getScaleY(), 0);
        // Start keeps the x of 5 from its first save, because the later (0,0) save did not
        // overwrite it.
        assertEquals(5f, next.findViewWithTag(ViewSaveStateHelper.btn_start_tag).getX(), 0);

        // Resetting through any keypad clears the stored layout, so a later restore leaves A at x
        // 0 and scale 1.
        helper.restoreToDefaults(next);
        VirtualKeypad reset = new VirtualKeypad(ctx);
        helper.restoreSavedPositions(reset);
        View a3 = reset.findViewWithTag(ViewSaveStateHelper.btn_A_tag);
        assertEquals(0f, a3.getX(), 0);
        assertEquals(1f, a3.getScaleX(), 0);
    }
}
