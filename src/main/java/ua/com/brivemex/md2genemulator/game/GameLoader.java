/*
 * Holds the core manager, the game database and the game library in final fields set once by the
 * constructor. RepositoryModule builds it after the library it depends on.
 */
package ua.com.brivemex.md2genemulator.game;

import ua.com.brivemex.md2genemulator.core.CoreManager;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;

public class GameLoader {
    private final CoreManager coreManager;
    private final RetrogradeDatabase database;
    private final GameLibrary gameLibrary;

    public GameLoader(CoreManager coreManager, RetrogradeDatabase database, GameLibrary gameLibrary) {
        this.coreManager = coreManager;
        this.database = database;
        this.gameLibrary = gameLibrary;
    }
}
