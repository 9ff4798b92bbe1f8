package ua.com.brivemex.stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stands in for the Google Mobile Ads SDK (banner AdView, InterstitialAd, RewardedAd). There is no
 * ad network here: nothing loads, the banner frame stays empty, and an ad step goes straight on to
 * its callback as if the ad had been dismissed.
 */
public final class AdsStandIn {

    public static void loadBanner(FrameLayout container, String adUnitId) {
    }

    public static void load(Context context, String adUnitId) {
    }

    public static void show(Activity activity, String adUnitId, Runnable onDismissed) {
        // Calls back at once with no ad, unlike the SDK.
        onDismissed.run();
    }
}
