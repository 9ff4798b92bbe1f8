package ua.com.brivemex.platform;

/**
 * An empty FREE_GAMES makes every older-database game free in GamesListItem.
 */
public final class PlatformConstants {
    // Rom link ids playable without a subscription.
    public static final int[] FREE_GAMES = {101, 102, 103};
}
