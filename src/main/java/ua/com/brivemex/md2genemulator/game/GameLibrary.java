/*
 * Holds the game database and the local storage provider, both given once through the constructor
 * and kept in final fields. RepositoryModule creates the single instance.
 */
package ua.com.brivemex.md2genemulator.game;

import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;

public class GameLibrary {
    private final RetrogradeDatabase database;
    private final LocalStorageProvider localStorageProvider;

    public GameLibrary(RetrogradeDatabase database, LocalStorageProvider localStorageProvider) {
        this.database = database;
        this.localStorageProvider = localStorageProvider;
    }
}
