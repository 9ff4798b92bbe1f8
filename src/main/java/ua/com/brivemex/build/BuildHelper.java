/*
 * Holds app-wide build constants: two subscription product ids, a database name, a notification
 * channel name, ad unit ids, UI defaults and share text, plus one factory for list layout
 * managers.
 */
package ua.com.brivemex.build;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class BuildHelper {

    /**
     * The two subscription product ids are told apart only by their suffix.
     */
    public static final String PREMIUM_SUBS = "ua.com.brivemex.emulator_new";
    public static final String MONTH_SUBS = "ua.com.brivemex.emulator_month";
    public static final String GAMES_NEW_DB_NAME = "games_db_gen_2";
    public static final String NOTIFICATION_CHANNEL_NAME = "MD2GEN Emulator";
    public static final String IMAGE_URL = "https://i.ytimg.com/vi/8PWuKwHsujE/maxresdefault.jpg";
    /**
     * These four ad unit ids differ only in their final digits, one per ad format.
     */
    public static final String BANNER_AD = "ca-app-pub-0000000000000000/0000000001";
    public static final String APPOPEN_AD = "ca-app-pub-0000000000000000/0000000002";
    public static final String INTERSTITIAL_AD = "ca-app-pub-0000000000000000/0000000003";
    public static final String REWARDED_AD = "ca-app-pub-0000000000000000/0000000004";

    public static final boolean isBackgroundColorSwitchable = true;

    public static final int DEFAULT_EXTRA_BUTTON_MODE = 0;

    public static final String CURRENT_SYSTEM_ID = "md";

    /**
     * Built once, when the class initializes, by splicing CURRENT_SYSTEM_ID into the path. It is
     * not final, so other code can assign a different URL.
     */
    public static String DEFAULT_RES_INFO_URL =
            "http://resources.example/res/"
                    + BuildHelper.CURRENT_SYSTEM_ID
                    + "/md2genemulator/res_info.json";

    /**
     * Holds the same product id as PREMIUM_SUBS.
     */
    public static final String TEST =
            "ua.com.brivemex.emulator_new";



    public static final String SHARE_URL =
            "https://play.google.com/store/apps/details?id=ua.com.brivemex.md2genemulator&referrer=utm_source%3Dappshare%26utm_medium%3Dbanner%26utm_content%3Dslide%26utm_campaign%3DShare";
    public static final String SHARE_TEXT =
            "Share the retro gaming love with your friends! Spread joy and memories with just a tap of a button";



    /**
     * Each call builds a new LinearLayoutManager, which lays items out vertically by default, so
     * one manager is never shared between two lists.
     */
    public static RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

}
