package ua.com.brivemex.stubs.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for Google Play Billing (com.android.billingclient BillingClient). There is no Play
 * store here, so the store holds no purchases and a purchase flow answers BILLING_UNAVAILABLE.
 * Only a test's own call to setPurchaseForTest puts a subscription in it.
 */
public class PlayBillingStandIn {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    public static final class Purchase {
        public final String productId;
        public final String title;
        public final long expiryMillis;

        Purchase(String productId, String title, long expiryMillis) {
            this.productId = productId;
            this.title = title;
            this.expiryMillis = expiryMillis;
        }
    }

    /**
     * Tests only: records a subscription purchase as the store would after a paid flow.
     */
    public static void setPurchaseForTest(String productId, String title, long expiryMillis) {
        purchases.add(new Purchase(productId, title, expiryMillis));
    }

    /**
     * Tests only: empties the store again.
     */
    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    public void startConnection(Runnable onSetupFinished) {
        // Finishes setup at once on the caller's thread; the real client reports setup
        // asynchronously.
        onSetupFinished.run();
    }

    /**
     * Active subscriptions only, like queryPurchasesAsync(SUBS): expired ones are left out.
     */
    public List<Purchase> queryPurchases() {
        List<Purchase> active = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Purchase purchase : purchases) {
            if (purchase.expiryMillis > now) {
                active.add(purchase);
            }
        }
        return active;
    }

    public int launchBillingFlow(Activity activity, String productId) {
        return BILLING_UNAVAILABLE;
    }
}
