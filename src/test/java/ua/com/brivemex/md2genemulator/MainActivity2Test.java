/*
 * Drives MainActivity2, the tabbed screen, under Robolectric. Each test has a ResServer started in
 * setUp and stopped afterwards, with billing purchases cleared. Some tests first run the
 * MainActivity launcher until its splash is gone, which fills the older database with four games,
 * and then read the all-games RecyclerView. Others cover search filtering, tab changes through
 * bottom navigation and the view pager, row clicks that either open the premium tab or download
 * into files/roms, the first-start dialog kept in md2gen_prefs, permission and file-chooser
 * callbacks, and the alarm set on stop.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentSplash;
import ua.com.brivemex.md2genemulator.gui.model.MainActivityViewModel;
import ua.com.brivemex.stubs.ResServer;
import ua.com.brivemex.stubs.billing.PlayBillingStandIn;

/** The older tab screen, started by an explicit intent after the launcher's first run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private ResServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGamesDatabase();
        // Clears purchases recorded by earlier tests so every test starts with none.
        PlayBillingStandIn.clearPurchasesForTest();
        server = TestSupport.startServer();
        // Robolectric does not create content providers unless asked; this sets up Picasso's
        // provider so that Picasso calls made by the screens have a context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainActivity2> start() throws Exception {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // A condition that is never true turns settleUntil into a plain wait of its full 500 ms,
        // which lets start-up work finish.
        TestSupport.settleUntil(() -> false, 500);
        return controller;
    }

    private static List<String> titles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets a frame lay the rows out
        List<String> titles = new ArrayList<>();
        // Only rows laid out as child views are read, not every adapter item, so the result can be
        // shorter than getItemCount().
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    /** The launcher's first run fills the older database; then this screen lists its four games. */
    private MainActivity2 startAfterTheLaunchersFirstRun() throws Exception {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher is considered done with its first run once the splash is no longer the
        // primary fragment; this waits up to 20 s.
        assertTrue(TestSupport.settleUntil(() -> !(launcher.get().getSupportFragmentManager().findFragmentById(R.id.main_host)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof FragmentSplash), 20000));
        // The launcher is destroyed before MainActivity2 starts, so only one of the two screens is
        // alive.
        launcher.pause().stop().destroy();
        MainActivity2 activity = start().get();
        // The all-games fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) activity.fragmentAllGames.getView();
        assertTrue(TestSupport.settleUntil(() -> list.getAdapter().getItemCount() == 4, 5000));
        return activity;
    }

    @Test
    public void showsTheLaunchersGamesSearchNarrowsThemPremiumTabHidesSearch() throws Exception {
        MainActivity2 activity = startAfterTheLaunchersFirstRun();
        RecyclerView list = (RecyclerView) activity.fragmentAllGames.getView();
        // The adapter holds four items but only three titles are read, so the test expects the
        // fourth row to lie outside the visible area.
        assertEquals(List.of("Maze Runner Kid", "Pixel Harbor", "Rocket Mole"), titles(list)); // the rows on screen
        deleteGames(activity, "Pixel Harbor"); // a game gone from the database leaves the list
        assertTrue(TestSupport.settleUntil(() -> list.getAdapter().getItemCount() == 3, 3000));
        // Once Pixel Harbor is gone, Star Courier moves into view; in both checks the rows are in
        // title order.
        assertEquals(List.of("Maze Runner Kid", "Rocket Mole", "Star Courier"), titles(list));

        SearchView search = activity.findViewById(R.id.search);
        // submit is false, so the list must filter while the query text changes, without a submit.
        search.setQuery("star", false);
        TestSupport.settleUntil(() -> titles(list).size() == 1, 2000);
        assertEquals(List.of("Star Courier"), titles(list));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_premium);
        TestSupport.settleUntil(() -> false, 300);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The premium navigation item maps to page index 2 of the pager.
        assertEquals(2, pager.getCurrentItem());
        Fragment premium = activity.fragmentPremium;
        assertTrue(premium.isResumed() && premium.requireView().findViewById(R.id.btn_subscribe) != null);
        assertEquals(View.GONE, search.getVisibility());
        pager.setCurrentItem(0);
        // Turning the pager back to page 0 shows the search again and checks the first bottom
        // navigation item, so pager and navigation stay in step in both directions.
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().getItem(0).isChecked());
        deleteGames(activity, null); // and an empty database empties it
        assertTrue(TestSupport.settleUntil(() -> list.getAdapter().getItemCount() == 0, 3000));
    }

    /** Hands the activity the system's answer to its open permission request. */
    private static void answer(Activity activity, String[] names, int[] results) {
        // The result goes through the same request key and extras the platform uses for permission
        // answers, so the activity's registered permission callback receives it. The names and
        // results arrays pair up by position, where 0 means granted and -1 means denied.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Deletes the game with this title from the older database, or every game for null. */
    private static void deleteGames(MainActivity2 activity, String title) throws InterruptedException {
        // The older database is reached through the repository of the activity's
        // MainActivityViewModel.
        RetrogradeDatabase db = new ViewModelProvider(activity).get(MainActivityViewModel.class).repository.getGamesDatabase();
        // The title is bound to both placeholders: null makes the first test true for every row,
        // and any other value deletes only rows with that exact title. The thread plus join() runs
        // the delete in a transaction and returns only once it is done.
        Thread delete = new Thread(() -> db.runInTransaction(() -> db.getOpenHelper().getWritableDatabase().execSQL(
                "DELETE FROM games WHERE ? IS NULL OR title = ?", new Object[]{title, title})));
        delete.start();
        delete.join();
    }

    @Test
    public void aPaidRowOpensThePremiumTabAndAFreeRowDownloads() throws Exception {
        MainActivity2 activity = startAfterTheLaunchersFirstRun();
        RecyclerView list = (RecyclerView) activity.fragmentAllGames.getView();
        SearchView search = activity.findViewById(R.id.search);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        File roms = new File(activity.getFilesDir(), "roms");
        search.setQuery("rocket", false);
        TestSupport.settleUntil(() -> titles(list).size() == 1, 2000);
        // Rocket Mole is the paid row: clicking it should switch to the premium page and download
        // nothing.
        list.getChildAt(0).performClick();
        assertTrue(TestSupport.settleUntil(() -> pager.getCurrentItem() == 2, 3000));
        assertFalse(new File(roms, "rocket_mole.md").exists());

        pager.setCurrentItem(0);
        search.setQuery("star", false);
        TestSupport.settleUntil(() -> titles(list).size() == 1, 2000);
        list.getChildAt(0).performClick();
        // Clicking the free Star Courier row should write its ROM into files/roms within 5 s.
        assertTrue(TestSupport.settleUntil(() -> new File(roms, "star_courier.md").isFile(), 5000));
        // The folder must hold that one file and nothing else, which also confirms the paid row
        // downloaded nothing.
        assertEquals(List.of("star_courier.md"), List.of(roms.list()));
    }

    @Test
    public void firstStartDialogShowsOnceAndBothButtonsConfirmTheFirstStart() throws Exception {
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Clearing the preferences makes the start look like a new install.
            // ShadowDialog.reset() makes getLatestDialog report only dialogs from this start.
            app.getSharedPreferences("md2gen_prefs", 0).edit().clear().commit(); // a new install
            ShadowDialog.reset();
            ActivityController<MainActivity2> controller = start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            TestSupport.settleUntil(() -> false, 300);
            // Only the positive button leads to billing, which shows the billing_unavailable toast
            // in this environment.
            if (button == AlertDialog.BUTTON_POSITIVE)
                assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();

            ShadowDialog.reset();
            start();
            // After either button, a second start shows no dialog at all.
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void permissionAndFileChooserResultsReachTheirListenersAndStopSetsTheReminder() throws Exception {
        ActivityController<MainActivity2> controller = start();
        MainActivity2 activity = controller.get();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only CAMERA is granted here, so the check over both permissions fails.
        assertFalse(activity.checkPermissions(both));
        List<Boolean> answers = new ArrayList<>();
        activity.requestPermissions(both, answers::add);
        // CAMERA granted and RECORD_AUDIO denied, so the listener receives false.
        answer(activity, both, new int[]{0, -1});
        shadowOf(app).grantPermissions(both);
        assertTrue(activity.checkPermissions(both));
        activity.requestPermissions(both, answers::add);
        // Both permissions are answered as granted, so this request yields true.
        answer(activity, both, new int[]{0, 0});
        activity.requestPermissions(both, answers::add);
        activity.requestPermissions(both, answers::add); // asked while one is open: Android cancels it with no entries
        // Four requests produce three answers; the last false belongs to the request that Android
        // cancelled.
        assertEquals(List.of(false, true, false), answers);

        List<ActivityResult> results = new ArrayList<>();
        activity.startFileChooser(results::add);
        // The activity wraps its file request in a chooser intent, and the shadow hands that
        // intent back.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://files/rom.md"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        // The picked intent reaches the callback inside the ActivityResult, so its data URI is
        // read one level down.
        assertEquals(Uri.parse("content://files/rom.md"), results.get(0).getData().getData());

        // The exact-alarm permission is granted before stop, and stopping should then schedule the
        // reminder alarm.
        shadowOf(app).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM);
        controller.pause().stop();
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
