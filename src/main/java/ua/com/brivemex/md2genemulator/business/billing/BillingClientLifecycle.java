/*
 * Wraps the billing client in one process-wide object and turns each purchase query into a
 * subscribed flag, stored purchase details and listener callbacks. startConnection hands
 * queryPurchases to the client as its connected callback. queryPurchases and isSubscribed both
 * pass the query result through update. update saves the first purchase's details in Prefs and
 * broadcasts only when the flag flips. Listeners sit in a copy-on-write list and are called from
 * posts to the main looper.
 */
package ua.com.brivemex.md2genemulator.business.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.business.BusinessController.BillingStateListener;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;
import ua.com.brivemex.stubs.billing.PlayBillingStandIn;

/**
 * Keeps the billing connection for the whole app. The subscription state is read from the store on
 * every isSubscribed call; a change is broadcast as purchase_status_updated.
 */
public class BillingClientLifecycle {
    public static final String ACTION_PURCHASE_STATUS_UPDATED = "purchase_status_updated";

    private static BillingClientLifecycle instance;

    private final Application application;
    private final PlayBillingStandIn billingClient = new PlayBillingStandIn();
    private final List<BillingStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so the first query that finds a purchase broadcasts, while a first query that
     * finds none stays silent.
     */
    private boolean subscribed;

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * A different Application builds a fresh instance, which drops the old listeners and resets
     * the flag. synchronized keeps two threads from building two instances at once.
     */
    public static synchronized BillingClientLifecycle getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new BillingClientLifecycle(application);
        }
        return instance;
    }

    public void addListener(BillingStateListener listener) {
        listeners.add(listener);
    }

    public void startConnection() {
        billingClient.startConnection(this::queryPurchases);
    }

    /**
     * Listeners hear the result on the main thread, after the current message, so a listener added
     * right after startConnection still hears it.
     */
    public void queryPurchases() {
        // The query and update run on the calling thread; only the listener calls are posted.
        boolean found = update(billingClient.queryPurchases());
        mainHandler.post(() -> {
            for (BillingStateListener listener : listeners) {
                if (found) {
                    listener.onPurchaseConfirmed();
                } else {
                    listener.onEmptyPurchases();
                }
            }
        });
    }

    public boolean isSubscribed() {
        return update(billingClient.queryPurchases());
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // Any result other than OK tells every listener billing_unavailable on the main thread; OK
        // tells them nothing from here.
        if (billingClient.launchBillingFlow(activity, productId) != PlayBillingStandIn.OK) {
            mainHandler.post(() -> {
                for (BillingStateListener listener : listeners) {
                    listener.onBillingError(R.string.billing_unavailable);
                }
            });
        }
    }

    /**
     * synchronized so two concurrent queries cannot both see the old flag, which would broadcast
     * one flip twice.
     */
    private synchronized boolean update(List<PlayBillingStandIn.Purchase> purchases) {
        boolean found = !purchases.isEmpty();
        if (found) {
            // Only the first purchase is saved. When none is found, the previously saved title and
            // expiry are left as they are.
            PlayBillingStandIn.Purchase purchase = purchases.get(0);
            Prefs.getInstance().saveSubscribeTitle(purchase.title);
            Prefs.getInstance().saveExpirationDateMillis(purchase.expiryMillis);
        }
        if (found != subscribed) {
            subscribed = found;
            // setPackage keeps the broadcast inside this app's own receivers.
            application.sendBroadcast(new Intent(ACTION_PURCHASE_STATUS_UPDATED)
                    .setPackage(application.getPackageName()));
        }
        return found;
    }
}
