/*
 * Checks what MainActivity shows once its splash finishes, using Robolectric and a ResServer that
 * serves the files in stubs/res-server. Each call to start() destroys the previous activity and
 * builds a new one. It then runs the main looper until the splash is replaced or a toast appears,
 * and returns the fragment that shown() reads from the main_host navigation host. A second start()
 * in the same test sees the prefs and database left by the first, so first-run and later-run
 * behaviour can be compared within one test.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentMain;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentSplash;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;
import ua.com.brivemex.md2genemulator.gui.onboarding.fragments.FragmentOnboarding;
import ua.com.brivemex.stubs.ResServer;

/** The launcher's splash prepares the data, then onboarding (first run) or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * Its base URL is where the app's res-info URL points, and the catalogue's relative cover URLs
     * resolve against it.
     */
    private ResServer server;
    /**
     * Stays null until the first start(); start() and tearDown() destroy the current activity, so
     * at most one MainActivity is alive at a time.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton so this test's activity opens a database on this test's
        // application.
        TestSupport.resetGamesDatabase();
        // Robolectric does not install manifest providers; Picasso's gives the list rows their loader.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The guard covers tests that fail before start(); lifecycle steps run in the order a real
        // teardown follows.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private Fragment start() throws Exception {
        // Destroys the earlier activity first, so a second start behaves like a fresh app launch
        // over the same stored data.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The toast condition ends the wait on the error path, where the splash stays on screen;
        // the 10 s timeout result is ignored because callers assert on the returned fragment.
        TestSupport.settleUntil(() -> !(shown() instanceof FragmentSplash) || ShadowToast.getTextOfLatestToast() != null, 10000);
        return shown();
    }

    private Fragment shown() {
        // The primary navigation fragment of the host's child manager is the destination currently
        // on screen.
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Repository repository() {
        // The provider is scoped to the activity, so each call returns the view model kept in the
        // activity's store, or creates one if none exists yet.
        return new ViewModelProvider(controller.get()).get(FragmentSplashViewModel.class).repository;
    }

    @Test
    public void firstStartShowsOnboardingAndSecondStartShowsTheCatalogue() throws Exception {
        // A fresh prefs store counts as a first start, so the first launch goes to onboarding.
        assertTrue(start() instanceof FragmentOnboarding);

        assertTrue(start() instanceof FragmentMain);
        // The list is filled asynchronously, so the test waits up to 5 s for all four catalogue
        // games.
        assertTrue(TestSupport.settleUntil(() -> repository().getLiveGamesList().getValue().size() == 4, 5000));
        List<String> rows = new ArrayList<>();
        for (GamesListItem item : repository().getLiveGamesList().getValue()) {
            rows.add(item.getName() + "/" + item.getCompany() + "/" + item.getCoverUrl());
        }
        String covers = server.baseUrl() + "covers/"; // the covers list's relative urls resolve against the server
        assertEquals(List.of("Star Courier/Lumen Forge/" + covers + "101.png", "Pixel Harbor/Harbor Bits/" + covers + "102.png",
                "Maze Runner Kid/Tiny Maze Co./" + covers + "103.png", "Rocket Mole/Molehill Games/" + covers + "104.png"), rows);
    }

    @Test
    public void onboardingPagesLeadToThePaywallPageThenToTheMainScreen() throws Exception {
        FragmentOnboarding onboarding = (FragmentOnboarding) start();
        View root = onboarding.requireView();
        ViewPager pager = root.findViewById(R.id.onboarding_pager);
        assertEquals(controller.get().getString(R.string.new_onboarding_page_1),
                ((TextView) page(pager, 0).findViewById(R.id.onboard_text)).getText().toString());
        assertNotNull(((ImageView) page(pager, 0).findViewById(R.id.onboard_image)).getDrawable());
        // The first-start flag is still set while the user is on the first onboarding page.
        assertTrue(repository().getIsFirstStartFlag());

        View next = root.findViewById(R.id.btn_next);
        // Four clicks move the pager from page 0 to page 4; the 100 ms settle after each lets page
        // changes and repository writes run.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            TestSupport.settleUntil(() -> false, 100);
        }
        assertEquals(4, pager.getCurrentItem());
        // By the time the pager reaches the last page, the first-start flag has been cleared.
        assertFalse(repository().getIsFirstStartFlag());
        assertEquals(View.VISIBLE, page(pager, 4).findViewById(R.id.paywall_group).getVisibility());
        assertEquals(View.INVISIBLE, page(pager, 4).findViewById(R.id.onboard_group).getVisibility());

        // A fifth click on the paywall page leaves onboarding.
        next.performClick();
        assertTrue(TestSupport.settleUntil(() -> shown() instanceof FragmentMain, 5000));
    }

    private static View page(ViewPager pager, int position) {
        // instantiateItem returns the page fragment for this position, whether it already exists
        // or is new; finishUpdate lets the adapter complete pending work, because requireView
        // throws while the page has no view.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return page.requireView();
    }

    @Test
    public void anErrorInTheDataFlowShowsTheErrorToast() throws Exception {
        // The first start stores the catalogue JSON and check time that the second start reads
        // back.
        start();
        repository().saveGamesListToSPrefs("{broken");
        // A fresh check time makes the next splash use the stored, broken list instead of
        // refetching, since the server list is checked at most once a day.
        repository().saveLastGamesCheckTime();
        // Clearing earlier toasts means start() only stops waiting on a toast raised by the second
        // launch.
        ShadowToast.reset();
        assertTrue(start() instanceof FragmentSplash);
        String toast = ShadowToast.getTextOfLatestToast(); // the parser's message follows the generic text
        assertTrue(toast, toast.startsWith(controller.get().getString(R.string.error)) && toast.contains("$.broken"));
    }
}
