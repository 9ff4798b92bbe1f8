/*
 * Starts MainActivity as a returning user, with is_first_start set to false so the splash skips
 * onboarding. The splash loads the ResServer's data and ends on the main screen, which holds the
 * all-games list, the downloaded-games list and a premium tab in one pager. Tests check rows,
 * search, the ad banner, sharing, downloading, launching, removing, and how each GamesListItem's
 * free and downloaded flags follow purchases and the game_files table. Helpers reach a list
 * through the main_host navigation host's primary fragment and its children, and read status icons
 * by the drawable resource id Robolectric records. Purchases are set on PlayBillingStandIn and
 * pushed to the app by calling BillingClientLifecycle.isSubscribed().
 */
package ua.com.brivemex.md2genemulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.TestSupport;
import ua.com.brivemex.md2genemulator.business.billing.BillingClientLifecycle;
import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.activity.RetroGameActivity;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentDownloadedGames;
import ua.com.brivemex.md2genemulator.gui.model.FragmentMainViewModel;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;
import ua.com.brivemex.stubs.ResServer;
import ua.com.brivemex.stubs.billing.PlayBillingStandIn;

/** Main screen and game lists, started as a user does: splash on the stand-in server's data, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the four rows fit the screen
public class MainScreenTest {
    /**
     * Started before the activity so the res-info URL already points at it when the splash runs.
     */
    private ResServer server;
    private MainActivity activity;

    /**
     * Order matters: server, database reset, factory reset, cleared purchases and the first-start
     * flag must all be in place before the activity's splash begins.
     */
    @Before
    public void startMainScreen() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android installs the manifest's providers; Robolectric does not
        server = TestSupport.startServer();
        TestSupport.resetGamesDatabase();
        // AndroidViewModelFactory keeps the first test's Application in a static: view models would get a stale one
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // With no purchase, the banner shows and Rocket Mole is not free.
        PlayBillingStandIn.clearPurchasesForTest();
        Prefs.getInstance().saveBoolean(false, "is_first_start");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // count() returns -1 until the all-games list exists, so this one wait covers both the
        // splash finishing and the four rows binding.
        assertTrue(TestSupport.settleUntil(() -> count(FragmentAllGames.class) == 4, 20000));
    }

    @After
    public void tearDown() {
        server.stop();
        PlayBillingStandIn.clearPurchasesForTest();
    }

    @Test
    public void tabsSearchBannerAndShare() throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // each row shows its own cover from the server (stubs/res-server/covers/103, 102, 104 and 101.png), not the fallback
        String[] titles = {"Maze Runner Kid", "Pixel Harbor", "Rocket Mole", "Star Courier"};
        // Expected colour of each cover's top-left pixel, in the same order as the titles.
        int[] colours = {0xFFF57C00, 0xFF388E3C, 0xFF6A1B9A, 0xFFD32F2F};
        for (int i = 0; i < titles.length; i++) {
            ImageView cover = row(FragmentAllGames.class, titles[i]).findViewById(R.id.iv_cover);
            int colour = colours[i];
            // Covers load asynchronously through Picasso, so each row gets up to 5 s to show a
            // bitmap with the expected pixel.
            assertTrue(titles[i], TestSupport.settleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == colour, 5000));
        }
        // A paid game shows the crown to a non-subscriber.
        assertEquals(R.drawable.crown_white, status("Rocket Mole"));
        assertEquals(View.VISIBLE, view(R.id.ad_frame).getVisibility());

        // Page 2 is the premium tab; the bottom navigation follows the pager, and search and
        // banner are hidden there.
        pager.setCurrentItem(2);
        idle();
        assertEquals(R.id.navigation_premium, nav.getSelectedItemId());
        assertEquals(View.GONE, view(R.id.search).getVisibility());
        assertEquals(View.GONE, view(R.id.ad_frame).getVisibility());
        // Selecting the downloaded tab moves the pager to page 1 and brings search and banner
        // back.
        nav.setSelectedItemId(R.id.navigation_downloaded);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.search).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ad_frame).getVisibility());
        nav.setSelectedItemId(R.id.navigation_demo);

        ((SearchView) view(R.id.search)).setQuery("COUR", false);
        idle();
        assertEquals(1, count(FragmentAllGames.class));
        assertNotNull(row(FragmentAllGames.class, "Star Courier"));

        view(R.id.fabShare).performClick();
        // The share button wraps an ACTION_SEND intent, carrying the share text, link and a
        // stream, in a chooser.
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(BuildHelper.SHARE_TEXT + "\n" + BuildHelper.SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A subscription (the purchase broadcast) takes the banner away, and the tabs do not bring it back.
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.PREMIUM_SUBS, "Premium", System.currentTimeMillis() + 86400000L);
        // Calling isSubscribed makes the billing client pick up the purchase set above, which then
        // reaches the screen.
        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication()).isSubscribed();
        assertTrue(TestSupport.settleUntil(() -> view(R.id.ad_frame).getVisibility() == View.GONE, 3000));
        // Switching tabs again must not undo the subscriber's hidden banner.
        pager.setCurrentItem(1);
        idle();
        assertEquals(View.GONE, view(R.id.ad_frame).getVisibility());
    }

    @Test
    public void rowActionsDownloadStartPremiumRemove() throws Exception {
        // Pointing the res-info URL at the slow server after the list has loaded sends only the
        // rom download there.
        HttpServer slow = slowServer();
        BuildHelper.DEFAULT_RES_INFO_URL = "http://127.0.0.1:" + slow.getAddress().getPort() + "/res_info.json";
        // A completed download lands under the app's files folder in roms, keeping the catalogue
        // file name.
        File rom = new File(activity.getFilesDir(), "roms/pixel_harbor.md");
        click("Pixel Harbor");
        boolean barShown = false;
        long end = System.currentTimeMillis() + 10000;
        // Polls about every 20 ms, for up to 10 s, until the row shows the play icon, recording
        // whether any sample caught the bar visible below 100 percent.
        while (status("Pixel Harbor") != R.drawable.ic_play && System.currentTimeMillis() < end) {
            TestSupport.settleUntil(() -> false, 20);
            View bar = row(FragmentAllGames.class, "Pixel Harbor").findViewById(R.id.pb_download);
            barShown |= bar.getVisibility() == View.VISIBLE && ((android.widget.ProgressBar) bar).getProgress() < 100;
        }
        // Stops at once, with no delay, now that the download is done.
        slow.stop(0);
        assertTrue(barShown);
        assertEquals(R.drawable.ic_play, status("Pixel Harbor"));
        assertTrue(rom.isFile());
        assertEquals(1, count(FragmentDownloadedGames.class));

        // search: case-insensitive part of the title, in both lists (the second keeps downloaded games only)
        SearchView search = (SearchView) view(R.id.search);
        search.setQuery("HARB", false);
        idle();
        assertEquals(1, count(FragmentAllGames.class));
        assertEquals(1, count(FragmentDownloadedGames.class));
        // Star Courier is not downloaded, so it matches only in the all-games list.
        search.setQuery("star", false);
        idle();
        assertEquals(1, count(FragmentAllGames.class));
        assertEquals(0, count(FragmentDownloadedGames.class));
        // Clearing the query restores both lists, so the downloaded row can be found again.
        search.setQuery("", false);
        idle();

        row(FragmentDownloadedGames.class, "Pixel Harbor").findViewById(R.id.root_layout).performClick();
        Intent game = started(i -> i.getComponent() != null && RetroGameActivity.class.getName().equals(i.getComponent().getClassName()));
        // The launch intent carries the lowercased CRC of the downloaded file as the game hash.
        assertEquals(LocalStorageProvider.Companion.crc32(rom).toLowerCase(), game.getStringExtra("extra_game_hash"));

        // A paid game, clicked without a subscription, opens the billing destination instead of
        // downloading.
        click("Rocket Mole");
        idle();
        NavController nav = host().getNavController();
        assertEquals(R.id.fragmentBilling2, nav.getCurrentDestination().getId());
        nav.popBackStack();
        // While billing is on screen the main fragment is not added, so the wait lasts until its
        // list is rebuilt with four rows.
        assertTrue(TestSupport.settleUntil(() -> count(FragmentAllGames.class) == 4, 5000));

        row(FragmentAllGames.class, "Pixel Harbor").findViewById(R.id.iv_more).performClick();
        idle();
        ListView menu = null;
        // The overflow popup lives in its own window, so every root view is searched for the first
        // ListView found.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            menu = menu != null ? menu : findListView(WindowManagerGlobal.getInstance().getRootView(name));
        }
        assertEquals(activity.getString(R.string.menu_remove_game), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row returns to the cloud icon once removal is done.
        assertTrue(TestSupport.settleUntil(() -> status("Pixel Harbor") == R.drawable.ic_cloud_download, 5000));
        assertFalse(rom.exists());
        assertEquals(0, count(FragmentDownloadedGames.class));
    }

    @Test
    public void isFreeAndCrcMatchingOfFilesToLinkedGames() throws Exception {
        Repository repository = viewModel().repository;
        assertTrue(item(repository, "Star Courier").isFree());
        // Rom 104 is absent from the free list, so without a subscription the game is paid.
        assertFalse(item(repository, "Rocket Mole").isFree()); // rom 104 is not in FREE_GAMES

        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.PREMIUM_SUBS, "Premium", System.currentTimeMillis() + 86400000L);
        BillingClientLifecycle.getInstance(app).isSubscribed();
        // A subscription makes every game free, and clearing it reverts; each change reaches the
        // list only after isSubscribed is called.
        assertTrue(TestSupport.settleUntil(() -> item(repository, "Rocket Mole").isFree(), 3000));
        PlayBillingStandIn.clearPurchasesForTest();
        BillingClientLifecycle.getInstance(app).isSubscribed();
        assertTrue(TestSupport.settleUntil(() -> !item(repository, "Rocket Mole").isFree(), 3000));

        // a file whose CRC is a linked game's gives that game its path; any other file is an entry of its own
        String crc = LocalStorageProvider.Companion.crc32(new File("stubs/res-server/roms/rocket_mole.md"));
        GamesDatabase db = repository.getNewGamesDatabase();
        background(() -> {
            db.gameFileDao().insert(new GameFile(crc, "/files/roms/rocket.md", "rocket.md"));
            db.gameFileDao().insert(new GameFile("0DDBA115", "/files/roms/own.md", "own.md"));
            return null;
        });
        // Only the unmatched file adds a row, taking the list from 4 to 5.
        assertTrue(TestSupport.settleUntil(() -> repository.getLiveGamesList().getValue().size() == 5, 3000));
        GamesListItem rocket = item(repository, "Rocket Mole");
        assertTrue(rocket.isDownloaded());
        assertTrue(rocket.isFree()); // downloaded wins over FREE_GAMES
        GamesListItem own = item(repository, "own.md");
        assertTrue(own.isDownloaded());
        // The entry's id is its CRC in lower case.
        assertEquals("0ddba115", own.getId());
        assertFalse(item(repository, "Star Courier").isDownloaded());

        // after the two purchase updates above, one file change still gives the list once; none once the screen is gone
        List<Integer> updates = new ArrayList<>();
        // observeForever delivers the current value straight away, so the clear on the next line
        // removes that first delivery.
        repository.getLiveGamesList().observeForever(list -> updates.add(list.size()));
        updates.clear();
        background(() -> {
            // Deleting the unmatched file takes the list back to four rows, and exactly one update
            // must arrive within 500 ms.
            db.gameFileDao().delete(new GameFile("0DDBA115", "/files/roms/own.md", "own.md"));
            return null;
        });
        TestSupport.settleUntil(() -> false, 500);
        assertEquals(List.of(4), updates);
        activity.getViewModelStore().clear(); // as the screen's destroy does
        background(() -> {
            db.gameFileDao().insert(new GameFile("0DDBA115", "/files/roms/own.md", "own.md"));
            return null;
        });
        TestSupport.settleUntil(() -> false, 500);
        // After the view model store is cleared, a further file change must bring no update.
        assertEquals(List.of(4), updates);
    }

    @Test
    public void failedDownloadLeavesNoFileNoRowAndTheRowAsItWas() throws Exception {
        Repository repository = viewModel().repository;
        GamesListItem before = item(repository, "Star Courier");
        BuildHelper.DEFAULT_RES_INFO_URL = server.baseUrl() + "missing/res_info.json"; // rom urls resolve off the server
        click("Star Courier");
        idle();
        // The downloads list empties once the failed download ends; the idle that follows lets the
        // clean-up that comes next run.
        assertTrue(TestSupport.settleUntil(() -> repository.getDownloadsList().getValue().isEmpty(), 5000));
        idle();
        // The roms folder exists but holds no partial file.
        assertEquals(0, new File(activity.getFilesDir(), "roms").list().length);
        assertEquals(0, (int) background(() -> repository.getNewGamesDatabase().gameFileDao().getGameFiles().size()));
        // Compared by GamesListItem equality: the failure must leave every field of the row
        // unchanged.
        assertEquals(before, item(repository, "Star Courier"));
        assertEquals(R.drawable.ic_cloud_download, status("Star Courier"));
        assertEquals(0, count(FragmentDownloadedGames.class));
    }

    @Test
    public void databaseErrorShowsTheErrorToastNotThePremiumPage() throws Exception {
        GamesDatabase db = viewModel().repository.getNewGamesDatabase();
        background(() -> {
            // With rom_links dropped, the list rebuild that the insert sets off fails its query.
            db.getOpenHelper().getWritableDatabase().execSQL("DROP TABLE rom_links");
            db.gameFileDao().insert(new GameFile("0DDBA115", "/files/roms/own.md", "own.md"));
            return null;
        });
        assertTrue(TestSupport.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database ERROR: "));
        // The error shows as a toast while navigation stays on the main screen.
        assertEquals(R.id.fragmentMain, host().getNavController().getCurrentDestination().getId());
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_host);
    }

    private FragmentMainViewModel viewModel() {
        return new ViewModelProvider(activity).get(FragmentMainViewModel.class);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // Returns null while the main fragment is absent or not added, for example while billing
        // is shown, and when it has no child of the given type.
        Fragment main = host().getChildFragmentManager().getPrimaryNavigationFragment();
        if (main == null || !main.isAdded()) return null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            // Each list fragment's root view is its RecyclerView.
            if (f.getClass() == type) return (RecyclerView) f.getView();
        }
        return null;
    }

    private int count(Class<? extends Fragment> type) {
        RecyclerView list = list(type);
        // -1 marks a list that is not on screen, which keeps it distinct from an empty one.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private View row(Class<? extends Fragment> type, String title) {
        RecyclerView list = list(type);
        // Only attached child views are searched, so a row scrolled off screen returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) return row;
        }
        return null;
    }

    private int status(String title) {
        ImageView icon = row(FragmentAllGames.class, title).findViewById(R.id.iv_status);
        // Robolectric records the resource id a drawable was made from, so the result compares
        // with R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void click(String title) {
        row(FragmentAllGames.class, title).findViewById(R.id.root_layout).performClick();
    }

    private static GamesListItem item(Repository repository, String name) {
        // Returns the first item with that name, or null when there is none.
        for (GamesListItem item : repository.getLiveGamesList().getValue()) {
            if (name.equals(item.getName())) return item;
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // Runs the looper for 200 ms with no stopping condition.
        TestSupport.settleUntil(() -> false, 200);
    }

    /** The next started activity the test looks for (the permission prompt may come first). */
    private Intent started(Predicate<Intent> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Intents that do not match are consumed and skipped; the looper is run only when no
            // intent is waiting, and the method gives up after 5 s.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && wanted.test(next)) return next;
            if (next == null) TestSupport.settleUntil(() -> false, 50);
        }
        throw new AssertionError("no such activity started");
    }

    private static ListView findListView(View view) {
        // Depth-first search that returns the first ListView found under the given view.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Room refuses the main thread. */
    private static <T> T background(Callable<T> work) throws Exception {
        // Each call uses a new single-thread executor and blocks until the work is done.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Serves the stand-in server's files 16 bytes at a time, so a download takes long enough to show its bar. */
    private static HttpServer slowServer() throws Exception {
        // Port 0 asks for any free loopback port, which the caller reads from getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            // The request path is resolved under stubs/res-server, matching the ResServer's
            // layout.
            byte[] bytes = Files.readAllBytes(new File("stubs/res-server", exchange.getRequestURI().getPath()).toPath());
            // The full length is sent up front, so the client can track progress as the chunks
            // arrive.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // At 16 bytes every 30 ms, a 1600-byte file takes 100 chunks, or about 3 s.
                for (int i = 0; i < bytes.length; i += 16) {
                    out.write(bytes, i, Math.min(16, bytes.length - i));
                    out.flush();
                    Thread.sleep(30);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        });
        slow.start();
        return slow;
    }
}
