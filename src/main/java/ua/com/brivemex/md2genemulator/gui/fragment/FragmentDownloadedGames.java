/*
 * Narrows the inherited game list to downloaded items; search filtering and tap handling stay as
 * in FragmentAllGames.
 */
package ua.com.brivemex.md2genemulator.gui.fragment;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;

/**
 * The downloaded games of the list.
 */
public class FragmentDownloadedGames extends FragmentAllGames {

    @Inject
    public FragmentDownloadedGames() {
    }

    @Override
    protected boolean isShown(GamesListItem item) {
        return item.isDownloaded();
    }
}
