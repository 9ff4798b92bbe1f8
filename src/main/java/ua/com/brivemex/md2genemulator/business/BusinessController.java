/*
 * Declares the monetisation contract that screens call: subscription state and the purchase flow,
 * ad loading and showing, and an ad-place event fan-out keyed by Context. Every
 * BillingStateListener method has an empty default, so a listener overrides only the outcomes it
 * handles. AdPlace names the moments when an ad may be shown, and notifyAdPlace passes one of them
 * to the registered listeners.
 */
package ua.com.brivemex.md2genemulator.business;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public interface BusinessController {
    enum AdPlace { BEFORE_START_GAME, AFTER_PLAY_GAME, AFTER_DOWNLOAD_GAME }

    interface BillingStateListener {
        default void onPurchaseConfirmed() {}
        default void onEmptyPurchases() {}
        default void onBillingError(int resId) {}
    }

    interface AdPlaceListener { void onAdPlace(AdPlace place); }

    boolean isSubscribed();
    void initBilling(Activity activity);
    void showSubscribeFlow(String productId, Activity activity);
    void addBillingStateListener(BillingStateListener listener);
    void prepareAds(Activity activity, FrameLayout container);
    void loadInterstitialAd(Context context);
    void loadVideoAd(Context context);
    void executeAdForPlace(AdPlace place, Activity activity);
    void executeAdForPlace(AdPlace place, Activity activity, Runnable onDone);
    /**
     * In BusinessImpl, one listener is kept per Context, so adding again for the same Context
     * replaces the earlier listener.
     */
    void addAdPlaceListener(Context context, AdPlaceListener listener);
    void removeAdPlaceListener(Context context);
    // a moment came (download finished, game closed): tells the listeners
    void notifyAdPlace(AdPlace place);
}
