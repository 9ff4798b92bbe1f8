/*
 * Implements BusinessController as one eagerly created singleton. Billing calls go to the
 * BillingClientLifecycle for the Application passed to init, and ad calls go to the ad SDK with
 * unit ids from BuildHelper. Being subscribed turns ads off: prepareAds hides the banner
 * container, and executeAdForPlace runs onDone directly. Both check isSubscribed, which queries
 * the store on every call. Ad-place listeners sit in a concurrent map keyed by Context; Repository
 * raises AFTER_DOWNLOAD_GAME through notifyAdPlace.
 */
package ua.com.brivemex.md2genemulator.business.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.business.BusinessController;
import ua.com.brivemex.md2genemulator.business.billing.BillingClientLifecycle;
import ua.com.brivemex.stubs.ads.AdsStandIn;

/**
 * Billing through BillingClientLifecycle and ads through the ad SDK. MyApplication calls init
 * before any screen uses it.
 */
public class BusinessImpl implements BusinessController {
    private static final BusinessImpl instance = new BusinessImpl();
    /**
     * Set by init and passed to getInstance on every billing call, which keeps one lifecycle per
     * Application.
     */
    private static Application application;

    /**
     * ConcurrentHashMap: keys and listeners must be non-null, and the map can be iterated while
     * another thread adds or removes.
     */
    private final Map<Context, AdPlaceListener> adPlaceListeners = new ConcurrentHashMap<>();

    public static BusinessImpl getInstance() {
        return instance;
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Looked up on each call instead of stored, so a lifecycle rebuilt for a different Application
     * is picked up.
     */
    private BillingClientLifecycle billing() {
        return BillingClientLifecycle.getInstance(application);
    }

    @Override
    public boolean isSubscribed() {
        return billing().isSubscribed();
    }

    @Override
    public void initBilling(Activity activity) {
        billing().startConnection();
    }

    @Override
    public void showSubscribeFlow(String productId, Activity activity) {
        billing().launchBillingFlow(activity, productId);
    }

    @Override
    public void addBillingStateListener(BillingStateListener listener) {
        billing().addListener(listener);
    }

    @Override
    public void prepareAds(Activity activity, FrameLayout container) {
        // isSubscribed runs a synchronous purchase query on the calling thread before the banner
        // is decided.
        if (isSubscribed()) {
            container.setVisibility(View.GONE);
        } else {
            AdsStandIn.loadBanner(container, BuildHelper.BANNER_AD);
        }
    }

    @Override
    public void loadInterstitialAd(Context context) {
        AdsStandIn.load(context, BuildHelper.INTERSTITIAL_AD);
    }

    @Override
    public void loadVideoAd(Context context) {
        AdsStandIn.load(context, BuildHelper.REWARDED_AD);
    }

    @Override
    public void executeAdForPlace(AdPlace place, Activity activity) {
        // An empty callback, for callers that need nothing after the ad.
        executeAdForPlace(place, activity, () -> {
        });
    }

    /**
     * onDone runs on the main thread, at once when called there; subscribers skip the ad.
     */
    @Override
    public void executeAdForPlace(AdPlace place, Activity activity, Runnable onDone) {
        if (isSubscribed()) {
            // runOnUiThread runs onDone at once on the UI thread and posts it from any other
            // thread.
            activity.runOnUiThread(onDone);
            return;
        }
        // AFTER_DOWNLOAD_GAME uses the rewarded unit; BEFORE_START_GAME and AFTER_PLAY_GAME use
        // the interstitial unit.
        String adUnit = place == AdPlace.AFTER_DOWNLOAD_GAME ? BuildHelper.REWARDED_AD : BuildHelper.INTERSTITIAL_AD;
        activity.runOnUiThread(() -> AdsStandIn.show(activity, adUnit, onDone));
    }

    @Override
    public void addAdPlaceListener(Context context, AdPlaceListener listener) {
        // A second put for the same Context replaces the first listener.
        adPlaceListeners.put(context, listener);
    }

    @Override
    public void removeAdPlaceListener(Context context) {
        adPlaceListeners.remove(context);
    }

    @Override
    public void notifyAdPlace(AdPlace place) {
        // The values view never throws ConcurrentModificationException, so a listener may remove
        // itself during the loop.
        for (AdPlaceListener listener : adPlaceListeners.values()) {
            listener.onAdPlace(place);
        }
    }
}
