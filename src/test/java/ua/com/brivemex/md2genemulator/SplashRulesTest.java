/*
 * Checks the splash's data rules by constructing FragmentSplashViewModel directly on the
 * Robolectric application; each construction stands for one app start's splash work. setUp copies
 * three JSON files into a temp folder served by a ResServer, so tests can rewrite games_list.json
 * without touching stubs/res-server. It also points the static BuildHelper.DEFAULT_RES_INFO_URL at
 * that server. Tests move the clock or counters by writing the Prefs keys last_games_check_time
 * and paywall_counter directly, then read the results from Prefs, the repository and Room through
 * the io helper.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.database.entry.LinkedGamesEntry;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;
import ua.com.brivemex.stubs.ResServer;
import ua.com.brivemex.stubs.billing.PlayBillingStandIn;

/** The rules the splash's data flow rests on, run through the splash view model as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {
    /**
     * One hour in milliseconds; checks placed 25 and 23 hours back fall on either side of the
     * once-a-day refetch rule.
     */
    private static final long HOUR = 3600_000L;
    /**
     * A single thread runs all Room queries; each caller blocks on the result, so queries never
     * overlap.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /**
     * Robolectric gives each test a new application, which runSplash passes to every view model it
     * builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File serverDir;
    private ResServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGamesDatabase();
        serverDir = Files.createTempDirectory("res-server").toFile();
        // Only these three files are copied, so serveGamesList rewrites the copy rather than the
        // shared stub.
        for (String name : new String[]{"res_info.json", "covers_list.json", "games_list.json"}) {
            Files.copy(new File("stubs/res-server", name).toPath(), new File(serverDir, name).toPath());
        }
        server = ResServer.start(serverDir);
        // Set after start, once the server's port is known; the app reads this static URL when the
        // splash fetches resources.
        BuildHelper.DEFAULT_RES_INFO_URL = server.baseUrl() + "res_info.json";
    }

    @After
    public void tearDown() {
        server.stop();
        // Drops purchases a test set, such as the premium purchase in the onboarding test, so
        // later tests start unsubscribed.
        PlayBillingStandIn.clearPurchasesForTest();
    }

    /** One app start's splash work; the view model ends in COMPLETE or ERROR. */
    private FragmentSplashViewModel runSplash() throws Exception {
        // Construction alone starts the splash work; the view model publishes a state once that
        // work ends.
        FragmentSplashViewModel viewModel = new FragmentSplashViewModel(app);
        assertTrue(TestSupport.settleUntil(() -> viewModel.getLiveState().getValue() != null, 10000));
        // Any state other than COMPLETE, such as ERROR, fails the calling test here.
        assertEquals(FragmentSplashViewModel.State.COMPLETE, viewModel.getLiveState().getValue());
        return viewModel;
    }

    /**
     * Writes a games list of the given version, for example serveGamesList(2, 102, 103) serves
     * {"version":2,"games":[{"romId":102,"romUrl":"roms/x102"},{"romId":103,"romUrl":"roms/x103"}]}.
     */
    private void serveGamesList(int version, int... romIds) throws Exception {
        StringBuilder games = new StringBuilder();
        for (int id : romIds) {
            // A comma goes before every entry except the first, because the builder is empty only
            // before the first append.
            games.append(games.length() > 0 ? "," : "").append("{\"romId\":").append(id).append(",\"romUrl\":\"roms/x").append(id).append("\"}");
        }
        Files.write(new File(serverDir, "games_list.json").toPath(),
                ("{\"version\":" + version + ",\"games\":[" + games + "]}").getBytes());
    }

    /** Room refuses main-thread queries; the app reads it off the main thread too. */
    private static <T> T io(Callable<T> query) throws Exception {
        // Blocks until the query finishes; an exception thrown by the query comes back wrapped in
        // an ExecutionException.
        return IO.submit(query).get();
    }

    /**
     * Returns the rom link ids in the order the DAO returns linked games.
     */
    private static List<Integer> linkIds(FragmentSplashViewModel viewModel) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (LinkedGamesEntry entry : io(viewModel.repository.getNewGamesDatabase().romLinkDao()::getLinkedGames)) {
            ids.add(entry.getRomLinkId());
        }
        return ids;
    }

    @Test
    public void aServerListReplacesTheStoredOneOnlyWhenNewerAndOnlyOnceADay() throws Exception {
        // A first start with no stored list takes the bundled list, which links roms 101 to 104.
        FragmentSplashViewModel viewModel = runSplash();
        String fromAssets = viewModel.repository.getGamesListJsonStringFromSPrefs();
        assertEquals(List.of(101, 102, 103, 104), linkIds(viewModel));

        // Version 1 is not newer than the stored list, so a due check (25 h old) keeps the stored
        // list but still records a new check time.
        serveGamesList(1, 101);
        Prefs.getInstance().saveLong(System.currentTimeMillis() - 25 * HOUR, "last_games_check_time");
        viewModel = runSplash();
        assertEquals(fromAssets, viewModel.repository.getGamesListJsonStringFromSPrefs());
        assertTrue(System.currentTimeMillis() - viewModel.repository.getLastGamesCheckTime() < HOUR);

        // Version 2 is newer, but the last check was only 23 h ago, so no fetch happens.
        serveGamesList(2, 102, 103);
        Prefs.getInstance().saveLong(System.currentTimeMillis() - 23 * HOUR, "last_games_check_time");
        viewModel = runSplash();
        assertEquals(fromAssets, viewModel.repository.getGamesListJsonStringFromSPrefs());

        // Once the check is due again, version 2 replaces the stored list and the links are
        // rebuilt to just 102 and 103.
        Prefs.getInstance().saveLong(System.currentTimeMillis() - 25 * HOUR, "last_games_check_time");
        viewModel = runSplash();
        assertTrue(viewModel.repository.getGamesListJsonStringFromSPrefs().contains("\"version\":2"));
        assertEquals(List.of(102, 103), linkIds(viewModel));

        BuildHelper.DEFAULT_RES_INFO_URL = "http://127.0.0.1:1/res_info.json"; // server down: the start still completes
        Prefs.getInstance().saveLong(System.currentTimeMillis() - 25 * HOUR, "last_games_check_time");
        assertEquals(List.of(102, 103), linkIds(runSplash()));
    }

    @Test
    public void theNewDatabaseLinksEveryCatalogueGameToItsMetadata() throws Exception {
        // Linked games come back in catalogue order, each joining a rom link to its metadata.
        List<LinkedGamesEntry> games = io(runSplash().repository.getNewGamesDatabase().romLinkDao()::getLinkedGames);
        List<String> names = new ArrayList<>();
        for (LinkedGamesEntry game : games) names.add(game.getName() + "/" + game.getDeveloper());
        assertEquals(List.of("Star Courier/Lumen Forge", "Pixel Harbor/Harbor Bits", "Maze Runner Kid/Tiny Maze Co.",
                "Rocket Mole/Molehill Games"), names);
        LinkedGamesEntry pixelHarbor = games.get(1);
        assertEquals("70F5B325", pixelHarbor.getHashCrc());
        // The cover URL resolves against the server, while the rom link URL stays relative as in
        // the list.
        assertEquals(server.baseUrl() + "covers/102.png", pixelHarbor.getCoverUrl());
        assertEquals("roms/pixel_harbor.md", pixelHarbor.getRomLinkUrl());
        assertEquals(Integer.valueOf(102), pixelHarbor.getRomLinkId());
    }

    @Test
    public void romFilesInTheDownloadsFolderAreIndexedByCrcAndDroppedWhenGone() throws Exception {
        // The file name differs from the catalogue's rom, so only its CRC can match it to Pixel
        // Harbor.
        File rom = new File(LocalStorageProvider.Companion.getDefaultDownloadsDir(app), "copy.bin");
        Files.copy(new File("stubs/res-server/roms/pixel_harbor.md").toPath(), rom.toPath());
        // One splash run scans the downloads folder and records each file's CRC, path and name.
        GamesDatabase db = runSplash().repository.getNewGamesDatabase();
        List<GameFile> files = io(db.gameFileDao()::getGameFiles);
        assertEquals(List.of(new GameFile("70F5B325", rom.getAbsolutePath(), "copy.bin")), files);
        // The stored CRC finds the catalogue game in the indexed metadata.
        assertEquals("Pixel Harbor", io(() -> db.romInfoDao().getIndexedGameFromCrc(files.get(0).getHashCRC())).getName());

        assertTrue(rom.delete());
        // The next splash run drops rows for files that no longer exist.
        runSplash();
        assertTrue(io(db.gameFileDao()::getGameFiles).isEmpty());
    }

    @Test
    public void onboardingIsDueOnAFirstStartOnlyForNonSubscribersWithoutAPaywallCounterOfOne() throws Exception {
        FragmentSplashViewModel viewModel = runSplash();
        // A new install is on its first start, has no subscription and has no counter set, so
        // onboarding is due.
        assertTrue(viewModel.needOnboarding());

        // An active premium purchase, valid for the next 24 h, turns onboarding off at once;
        // needOnboarding is re-evaluated on each call, without a new splash run.
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.PREMIUM_SUBS, "Premium", System.currentTimeMillis() + 24 * HOUR);
        assertFalse(viewModel.needOnboarding());
        PlayBillingStandIn.clearPurchasesForTest();

        // Only a counter of exactly 1 suppresses onboarding; a value of 2 brings it back.
        Prefs.getInstance().saveInt(1, "paywall_counter");
        assertFalse(viewModel.needOnboarding());
        Prefs.getInstance().saveInt(2, "paywall_counter");
        assertTrue(viewModel.needOnboarding());

        // Once the first start is confirmed, onboarding is no longer due whatever the counter
        // says.
        viewModel.repository.confirmFirstStart();
        assertFalse(viewModel.needOnboarding());
    }
}
