/*
 * Immutable row model for the game lists, with value equality over all eight fields. The
 * eight-argument constructor takes the id and the free flag as given. The int constructor works
 * the free flag out from the download state, the subscription and the FREE_GAMES table, and sets
 * position to zero.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Objects;

import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.platform.PlatformConstants;

/**
 * One row of a game list. The id is the ROM CRC for catalogue games and the rom id for games of the
 * older database, which are free by the main screen's rule: on the device, in FREE_GAMES, or subscribed.
 */
public class GamesListItem implements SortedListAdapter.ViewModel {

    private final String id;
    private final String coverUrl;
    private final String romUrl;
    private final boolean isDownloaded;
    private final boolean isFree;
    private final String name;
    private final String company;
    /**
     * Read only by equals and hashCode; no getter exposes it.
     */
    private final int position;

    public GamesListItem(String id, String coverUrl, String romUrl, boolean isDownloaded, boolean isFree,
                         String name, String company, int position) {
        this.id = id;
        this.coverUrl = coverUrl;
        this.romUrl = romUrl;
        this.isDownloaded = isDownloaded;
        this.isFree = isFree;
        this.name = name;
        this.company = company;
        this.position = position;
    }

    public GamesListItem(int id, String coverUrl, String romUrl, boolean isDownloaded, String name, String company) {
        // The || short-circuits, so a downloaded rom counts as free without calling isFreeRom or
        // BusinessImpl. With FREE_GAMES {101, 102, 103} and no subscription, a rom 7 that is not
        // downloaded gives isFree false, and rom 102 gives true.
        this(String.valueOf(id), coverUrl, romUrl, isDownloaded, isDownloaded || isFreeRom(id), name, company, 0);
    }

    private static boolean isFreeRom(int romId) {
        // An empty FREE_GAMES table makes every rom free, the same as an active subscription.
        if (BusinessImpl.getInstance().isSubscribed() || PlatformConstants.FREE_GAMES.length == 0) {
            return true;
        }
        // Scans the table for an exact id match.
        for (int freeGame : PlatformConstants.FREE_GAMES) {
            if (freeGame == romId) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getRomUrl() {
        return romUrl;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Equal only when every field matches, position included. The same game at another position,
     * or with a different download state, counts as a different item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GamesListItem)) return false;
        GamesListItem item = (GamesListItem) o;
        return isDownloaded == item.isDownloaded && isFree == item.isFree && position == item.position
                && Objects.equals(id, item.id) && Objects.equals(coverUrl, item.coverUrl)
                && Objects.equals(romUrl, item.romUrl) && Objects.equals(name, item.name)
                && Objects.equals(company, item.company);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items always share a hash code.
        return Objects.hash(id, coverUrl, romUrl, isDownloaded, isFree, name, company, position);
    }
}
