/*
 * Keeps the Game rows in the Room database in step with the ROM files on disk. One method clears
 * the file link of games whose uri is not in a given set of uri strings. Another lists the regular
 * files of a folder that no row points to, and a third repoints a row after its file has moved.
 * Every write stores a full copy built by withFile, which also sets the current time.
 */
package ua.com.brivemex.md2genemulator.data.storage;

import android.net.Uri;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.database.entity.Game;

public class GamesDataManagerHelper {
    private final RetrogradeDatabase gamesDB;

    public GamesDataManagerHelper(RetrogradeDatabase gamesDB) {
        this.gamesDB = gamesDB;
    }

    // Stored games whose file is no longer among the uris lose their file name and uri.
    public Observable<Game> checkGamesForPaths(List<Game> games, Set<String> fileUris) {
        // Nothing is updated until the Observable is subscribed, and each game is written before
        // it is emitted. Games with no uri are skipped. The match is on uri strings, so the set
        // must hold Uri.toString forms such as LocalStorageProvider.getUris returns.
        return Observable.fromIterable(games)
                .filter(game -> game.getFileUri() != null && !fileUris.contains(game.getFileUri().toString()))
                .doOnNext(game -> gamesDB.gameDao().update(withFile(game, null, null)));
    }

    // Files of the folder that no Game row points to.
    public Observable<File> getUnindexedStorageFiles(File dir) {
        // The loop below calls toString on every returned uri, so this query must only return rows
        // that have a file uri.
        return gamesDB.gameDao().selectAllByFileUri().flatMapObservable(games -> {
            Set<String> indexed = new HashSet<>();
            for (Game game : games) indexed.add(game.getFileUri().toString());
            // listFiles returns null when the folder is absent or cannot be read, and then nothing
            // is emitted.
            File[] files = dir.listFiles();
            return Observable.fromArray(files != null ? files : new File[0])
                    .filter(file -> file.isFile() && !indexed.contains(Uri.fromFile(file).toString()));
        });
    }

    public void updateGamePath(Game game, String oldPath, String newPath) {
        if (game.getFileUri() != null && oldPath.equals(game.getFileUri().getPath())) {
            File file = new File(newPath);
            gamesDB.gameDao().update(withFile(game, file.getName(), Uri.fromFile(file)));
        }
    }

    /**
     * Copies every field except the file name and uri. The argument after coverFrontUrl is set to
     * the current time, while lastPlayedAt and the favorite flag are kept.
     */
    private static Game withFile(Game game, String fileName, Uri fileUri) {
        return new Game(game.getId(), fileName, fileUri, game.getRomId(), game.getRomUrl(), game.getTitle(),
                game.getSystemId(), game.getDeveloper(), game.getCoverFrontUrl(), System.currentTimeMillis(),
                game.getLastPlayedAt(), game.isFavorite());
    }
}
