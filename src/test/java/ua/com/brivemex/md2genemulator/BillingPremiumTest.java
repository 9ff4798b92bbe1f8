/*
 * Robolectric tests of the premium page and of billing through PlayBillingStandIn, which reports
 * no purchase unless a test sets one. Each test starts with a reset games database, no purchases
 * and a fresh local server, and ends by clearing purchases and stopping the server. Helpers start
 * MainActivity on the main screen, find list rows by title, switch bottom tabs and read view
 * texts. The tests cover the failed subscribe toast and its replay, a paid game opening the
 * billing page, the ad place heard after a download, what a subscriber sees, title trimming and
 * the purchase status broadcasts.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.business.BusinessController.AdPlace;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.activity.RetroGameActivity;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentMain;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel.State;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;
import ua.com.brivemex.md2genemulator.gui.paywall.fragments.FragmentBilling;
import ua.com.brivemex.md2genemulator.gui.view.GoogleOfferViewV2;
import ua.com.brivemex.md2genemulator.utils.java.DateTimeUtils;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;
import ua.com.brivemex.stubs.ResServer;
import ua.com.brivemex.stubs.billing.PlayBillingStandIn;

/** The premium page, the billing stand-in that answers unpaid, and the ad places. */
@RunWith(RobolectricTestRunner.class)
public class BillingPremiumTest {
    /**
     * The Robolectric application, used for strings, broadcasts and the record of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ResServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGamesDatabase();
        PlayBillingStandIn.clearPurchasesForTest();
        server = TestSupport.startServer();
        // Needed before any screen loads covers through Picasso.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // Clearing again after the test keeps a purchase set here out of the next test.
        PlayBillingStandIn.clearPurchasesForTest();
        server.stop();
    }

    /**
     * Gets the injected Repository by injecting a FragmentAllGames that is never attached to an
     * activity.
     */
    private Repository repository() {
        FragmentAllGames probe = new FragmentAllGames();
        MyApplication.Companion.getModelComponent().inject(probe);
        return probe.repository;
    }

    /**
     * Throws NullPointerException when main_host holds no fragment.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private MainActivity startMain() throws Exception {
        // Done before the activity is built so it applies at launch; the wait below then requires
        // FragmentMain with the Rocket Mole row.
        repository().confirmFirstStart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails unless the main screen and a Rocket Mole row both appear within settleUntil's
        // limit of 20000.
        assertTrue(TestSupport.settleUntil(() -> shown(activity) instanceof FragmentMain && row(activity, "Rocket Mole") != null, 20000));
        return activity;
    }

    /** The row (root_layout, which takes the tap) of the resumed list page that shows this title. */
    private static View row(MainActivity activity, String title) {
        // Looks only at resumed pages, so off-screen pager pages are skipped. Each page's view is
        // cast to RecyclerView, matching how FragmentAllGames builds it. Only attached child views
        // are searched, so a row scrolled out of view is not found.
        for (Fragment page : shown(activity).getChildFragmentManager().getFragments())
            for (int i = 0; page.isResumed() && i < ((RecyclerView) page.requireView()).getChildCount(); i++) {
                View row = ((RecyclerView) page.requireView()).getChildAt(i);
                if (title.equals(text(row, R.id.tv_title)))
                    return row;
            }
        return null;
    }

    private static void tab(MainActivity activity, int item) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // With a condition that is never met, the wait cannot end early and lasts until its limit
        // of 200, which lets the tab switch finish.
        TestSupport.settleUntil(() -> false, 200);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * On a fresh install with no purchase, the month offer shows its texts and is enabled, and
     * Subscribe shows billing_unavailable as a toast. Leaving and coming back builds the page's
     * view again, and a toast count that stays at 1 shows that the replayed error was skipped. A
     * tap on a paid game that is not downloaded then brings up the billing page.
     */
    @Test
    public void premiumTabOffersTheMonthSubscribeFailsOnceAndAPaidGameOpensThePage() throws Exception {
        MainActivity activity = startMain();
        tab(activity, R.id.navigation_premium);
        GoogleOfferViewV2 month = activity.findViewById(R.id.offer_month);
        assertEquals("Monthly", text(month, R.id.tv_left_top_text));
        assertEquals("Billed every month", text(month, R.id.tv_right_text));
        assertTrue(month.isEnabled());

        // PlayBillingStandIn answers the subscribe flow with an error, which reaches the page as
        // BILLING_ERROR.
        activity.findViewById(R.id.btn_subscribe).performClick();
        TestSupport.settleUntil(() -> false, 200);
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        tab(activity, R.id.navigation_demo);
        tab(activity, R.id.navigation_premium); // the page's view is made again: the old error is not shown again
        assertEquals(1, ShadowToast.shownToastCount());

        tab(activity, R.id.navigation_demo);
        // Rocket Mole is not downloaded and not free here, so its tap raises the premium
        // broadcasts; the assertion below expects FragmentBilling to be shown.
        row(activity, "Rocket Mole").performClick();
        TestSupport.settleUntil(() -> false, 300);
        assertTrue(shown(activity) instanceof FragmentBilling);
        // The same offer text on the page reached this way shows it is set up just as it is from
        // the tab.
        assertEquals("Monthly", text(activity.findViewById(R.id.offer_month), R.id.tv_left_top_text));
    }

    /**
     * The first tap on a free game that is not downloaded downloads it, and BusinessImpl reports
     * exactly one AFTER_DOWNLOAD_GAME. A second tap on the now downloaded row starts
     * RetroGameActivity.
     */
    @Test
    public void downloadIsHeardAsAdPlaceAndTheAdStepStartsTheGame() throws Exception {
        MainActivity activity = startMain();
        List<AdPlace> heard = new ArrayList<>();
        // The listener is keyed by the activity and removed in finally, so a failed assertion does
        // not leave it registered.
        BusinessImpl.getInstance().addAdPlaceListener(activity, heard::add);
        try {
            row(activity, "Pixel Harbor").performClick();
            assertTrue(TestSupport.settleUntil(() -> !heard.isEmpty(), 10000));
            assertEquals(List.of(AdPlace.AFTER_DOWNLOAD_GAME), heard);
        } finally {
            BusinessImpl.getInstance().removeAdPlaceListener(activity);
        }
        // Gives the list time to show the downloaded state before the second tap.
        TestSupport.settleUntil(() -> false, 300);
        row(activity, "Pixel Harbor").performClick();
        TestSupport.settleUntil(() -> false, 200);
        // Takes the next activity start that Robolectric recorded, which has to be the game
        // screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RetroGameActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * With a month purchase set before launch, the ad frame is hidden, every item is free, and a
     * row that is not downloaded shows the cloud download icon. The premium tab shows only the
     * subscription info: the title cut at its bracket, and the expiry formatted by DateTimeUtils.
     */
    @Test
    public void subscriberSeesTitleAndDateNoBannerNoCrownsAllGamesFree() throws Exception {
        // 30 days ahead is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That exceeds the int maximum
        // of 2,147,483,647, so the 30L literal keeps the product in long.
        long expiry = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.MONTH_SUBS, "Month (MD2 Emulator)", expiry);
        MainActivity activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_frame).getVisibility());
        // Checks each item, with the game's name as the failure message.
        for (GamesListItem item : repository().getLiveGamesList().getValue())
            assertTrue(item.getName(), item.isFree());
        ImageView status = row(activity, "Rocket Mole").findViewById(R.id.iv_status);
        // getCreatedFromResId gives the drawable resource the ImageView was set from.
        assertEquals(R.drawable.ic_cloud_download, shadowOf(status.getDrawable()).getCreatedFromResId());

        tab(activity, R.id.navigation_premium);
        TextView info = activity.findViewById(R.id.tv_subscription_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_offers).getVisibility());
        // The expected text keeps the space left before the removed bracket, then the line break
        // from the string resource.
        assertEquals("Month \nActive until " + DateTimeUtils.getFormattedDate(expiry), info.getText().toString());
    }

    /**
     * The cut runs from the first "(" to the last ")". "Month (App)" and "Month (App) (x)" both
     * become "Month ", while a title with only one kind of bracket is kept whole.
     */
    @Test
    public void correctedTitleCutsFirstOpeningToLastClosingBracket() {
        FragmentPremiumViewModel viewModel = new FragmentPremiumViewModel();
        String[][] cases = {{"Month", "Month"}, {"Month (App)", "Month "}, {"Pro)", "Pro)"}, {"(Pro", "(Pro"},
                {"Month (App) (x)", "Month "}};
        for (String[] c : cases) {
            Prefs.getInstance().saveSubscribeTitle(c[0]);
            // c[0] also serves as the failure message, naming the input that failed.
            assertEquals(c[0], c[1], viewModel.getCorrectedTitleForSubscriptionInfo());
        }
    }

    /**
     * Follows the billing state on a plain activity. It is FREE after init, and BILLING_ERROR with
     * billing_unavailable after a subscribe attempt. An expired purchase does not count. A valid
     * purchase puts its title and expiry in Prefs and gives SUBSCRIBED after billing is set up
     * again, and clearing it ends the subscription.
     */
    @Test
    public void billingAnswersUnpaidUntilATestMarksASubscription() throws Exception {
        // A plain Activity rather than MainActivity, so no screen of the app runs here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> broadcasts = new ArrayList<>();
        // Registered on the application and never unregistered; Robolectric builds a new
        // application for each test.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("purchase_status_updated"));
        // Built before billing starts; its state below follows BusinessImpl's calls with no
        // further wiring.
        FragmentPremiumViewModel viewModel = new FragmentPremiumViewModel();
        BusinessImpl business = BusinessImpl.getInstance();

        business.initBilling(activity);
        TestSupport.settleUntil(() -> false, 50);
        assertEquals(State.FREE, viewModel.getLiveState().getValue());
        business.showSubscribeFlow(BuildHelper.MONTH_SUBS, activity);
        TestSupport.settleUntil(() -> false, 50);
        assertEquals(State.BILLING_ERROR, viewModel.getLiveState().getValue());
        assertEquals(R.string.billing_unavailable, viewModel.getBillingError());

        // An expiry 1000 ms in the past must not count as a subscription.
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.MONTH_SUBS, "Old", System.currentTimeMillis() - 1000);
        assertFalse(business.isSubscribed());
        // One hour ahead: 3600_000 ms.
        long expiry = System.currentTimeMillis() + 3600_000;
        PlayBillingStandIn.setPurchaseForTest(BuildHelper.MONTH_SUBS, "Month (App)", expiry);
        // Asked twice in a row; the broadcast count at the end shows the repeat adds no second
        // change.
        assertTrue(business.isSubscribed() && business.isSubscribed());
        // By this point the purchase's title and expiry are in Prefs, where the premium page reads
        // them.
        assertEquals("Month (App)", Prefs.getInstance().getSubscribeTitle());
        assertEquals(expiry, Prefs.getInstance().getExpirationDateMillis());
        // Billing is set up again so the view model's state takes in the new purchase.
        business.initBilling(activity);
        TestSupport.settleUntil(() -> false, 50);
        assertEquals(State.SUBSCRIBED, viewModel.getLiveState().getValue());

        PlayBillingStandIn.clearPurchasesForTest();
        // Once the purchase is cleared, isSubscribed answers false straight away.
        assertFalse(business.isSubscribed());
        TestSupport.settleUntil(() -> false, 50);
        // The expired purchase and the repeated isSubscribed add nothing, which leaves two
        // broadcasts: one for gaining the subscription and one for losing it.
        assertEquals(List.of("purchase_status_updated", "purchase_status_updated"), broadcasts); // on each change only
    }
}
