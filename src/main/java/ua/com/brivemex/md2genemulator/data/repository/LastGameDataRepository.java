package ua.com.brivemex.md2genemulator.data.repository;

import android.content.Context;

import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

/**
 * Remembers per rom url whether a game was downloaded, and the last opened game with a count of
 * opens, in Prefs.
 */
public class LastGameDataRepository {
    private static final String DOWNLOADED = "downloaded_";
    private static final String LAST_GAME_NAME = "last_game_name";
    private static final String INSIDE_RATING = "inside_rating";

    /**
     * The key is "downloaded_" plus the rom url, e.g. "downloaded_roms/a.zip".
     */
    public void setDownloaded(GamesListItem item, Context context) {
        Prefs.getInstance().saveBoolean(true, DOWNLOADED + item.getRomUrl());
    }

    public void unSetDownloaded(GamesListItem item, Context context) {
        Prefs.getInstance().remove(DOWNLOADED + item.getRomUrl());
    }

    /**
     * Overwrites the last game name and adds one to the open count from 0, so the third call
     * stores 3.
     */
    public void updateInsideRatingAndSave(GamesListItem item, Context context) {
        Prefs prefs = Prefs.getInstance();
        prefs.saveString(item.getName(), LAST_GAME_NAME);
        prefs.saveInt(prefs.getInt(INSIDE_RATING, 0) + 1, INSIDE_RATING);
    }
}
