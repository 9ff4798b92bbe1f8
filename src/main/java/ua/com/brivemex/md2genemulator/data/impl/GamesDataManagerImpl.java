/*
 * Keeps the app's game catalogue in step with ROM files in the download folders and with the
 * remote games and covers lists. maybeUpdateGameData is the entry point: it compares the file URIs
 * on storage with those in the database and re-indexes when they differ; either way the flow
 * reaches checkRemoteData. That step seeds missing lists from assets, skips work if the last check
 * was under 24 hours ago, or fetches the covers list and then the games list, saving newer
 * versions. Progress is reported through the listener kept in completeListener, via complete and
 * completeWithError. checkLocalStorage separately rebuilds the newer GamesDatabase inside one
 * transaction.
 */
package ua.com.brivemex.md2genemulator.data.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;

import ua.com.brivemex.md2genemulator.data.GamesDataManager;
import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.database.entity.Cover;
import ua.com.brivemex.md2genemulator.data.database.entity.Game;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.database.entity.Release;
import ua.com.brivemex.md2genemulator.data.database.entity.RomInfo;
import ua.com.brivemex.md2genemulator.data.database.entity.RomLink;
import ua.com.brivemex.md2genemulator.data.database.entity.SystemInfo;
import ua.com.brivemex.md2genemulator.data.metadata.CoversListObject;
import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbDatabase;
import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRelease;
import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRom;
import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbSystem;
import ua.com.brivemex.md2genemulator.data.metadata.remote_game.entity.GamesListObject;
import ua.com.brivemex.md2genemulator.data.metadata.remote_game.entity.RemoteGame;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.data.storage.GamesDataManagerHelper;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;

public class GamesDataManagerImpl implements GamesDataManager {
    private final String TAG = "GamesDataManager";

    private final Repository repository;

    /**
     * Shared with the helper built in the constructor, so the helper's path checks and this
     * class's inserts act on the same database.
     */
    private final RetrogradeDatabase gamesDB;
    private final LocalStorageProvider localStorageProvider;
    private final GamesDataManagerHelper helper;

    /**
     * filesDisposable, gamePathDisposable and localGamesDisposable are disposed before being
     * reassigned, so a repeated call cancels the earlier run of that stage; the other disposables
     * are only overwritten.
     */
    private Disposable filesDisposable;
    private Disposable gamePathDisposable;
    private Disposable localGamesDisposable;
    private Disposable unindexedDisposable;
    private Disposable localGameDisposable;
    private Disposable remoteGamesDisposable;
    private Disposable remoteGameDisposable;
    private final Gson gson = new Gson();

    /**
     * Set on each maybeUpdateGameData call and read by complete and completeWithError, so a newer
     * call redirects notifications from pipelines still running from an earlier one.
     */
    private GamesDataManager.OnCompleteListener completeListener;

    public GamesDataManagerImpl(Repository repository, LocalStorageProvider localStorageProvider) {
        this.repository = repository;
        this.gamesDB = repository.getGamesDatabase();
        this.localStorageProvider = localStorageProvider;
        this.helper = new GamesDataManagerHelper(gamesDB);
    }

    /**
     * Three branches: if both saved lists are present and 24 hours have passed, covers are checked
     * and then games; if both are present but the check is recent, it completes at once; if either
     * list is missing, the lists are seeded from assets instead.
     */
    private void checkRemoteData() {
        if (localDataIsNotEmpty()) {
            if (isTimeToCheck()) {
                // checkRemoteGamesTask only builds the Runnable here; the games request starts
                // when the covers callback calls next.
                checkRemoteCovers(checkRemoteGamesTask());
            } else complete();
        } else {
            prepareLocalData();
        }
    }

    //Next - runs after the remote covers list has been checked
    private void checkRemoteCovers(Runnable next) {
        repository.getCoversListJsonStringFromCloud(json -> {
            CoversListObject coversListObject = null;
            if (json != null) {
                try {
                    coversListObject = this.gson.fromJson(json, CoversListObject.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Cannot create JSON object from remote file");
                }
            }
            CoversListObject savedCoversListObject = getSavedCoversListObject();
            // A newer remote list is saved only when the saved list already has a non-zero version
            // and links. For example, saved version 3 and remote version 4 saves the remote list,
            // but a saved version of 0 is never replaced on this path.
            if (savedCoversListObject.getVersion() != 0 && savedCoversListObject.getLinks() != null) {
                if (coversListObject != null) {
                    if (savedCoversListObject.getVersion() < coversListObject.getVersion()){
                        Log.d(TAG, "Found newest version of covers, ver: " + coversListObject.getVersion() + ". Saving new list..");
                        // The raw JSON string is stored rather than the parsed object, so later
                        // reads parse it again.
                        repository.saveCoversListToSPrefs(json);
                    }
                }
            }
            // next runs on every outcome, including a null response or a parse failure, so the
            // games check always follows the covers check.
            next.run();
        });
    }

    private Runnable checkRemoteGamesTask() {
        return () -> repository.getGamesListJsonStringFromCloud(json -> {
            GamesListObject remoteGamesListObject = null;
            if (json != null) {
                try {
                    remoteGamesListObject = this.gson.fromJson(json, GamesListObject.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Cannot create JSON object from remote file");
                }
            }
            GamesListObject savedGamesListObject = getSavedGamesList();
            // Example: saved version 5 and remote version 6 with a games array saves and applies
            // the list, and completion then comes from the database update pipeline; an equal or
            // lower version, a version of 0 or a missing list completes at once.
            if (remoteGamesListObject != null && remoteGamesListObject.getVersion() != 0 && remoteGamesListObject.getGames() != null
                    && savedGamesListObject.getVersion() < remoteGamesListObject.getVersion()) {
                Log.d(TAG, "Found newest version of gamesList, ver: " + remoteGamesListObject.getVersion() + ". Saving new list..");
                saveGamesFromJson(json);
            } else {
                complete();
            }
            // Runs on both branches, so an unchanged or failed fetch also postpones the next
            // remote check by 24 hours.
            saveLastCheckTime();
        });
    }

    /**
     * The list is stored first and then parsed and applied, so the saved version matches what is
     * written to the games table.
     */
    private void saveGamesFromJson(String json) {
        repository.saveGamesListToSPrefs(json);
        GamesListObject gamesListObject = this.gson.fromJson(json, GamesListObject.class);
        updateGamesDB(gamesListObject);
    }

    /**
     * True only when both saved JSON strings are non-empty; prepareLocalData covers the other
     * case.
     */
    private boolean localDataIsNotEmpty() {
        String gamesListStr = repository.getGamesListJsonStringFromSPrefs();
        String coversListStr = repository.getCoversListJsonStringFromSPrefs();
        return !gamesListStr.equals("") && !coversListStr.equals("");
    }

    //Entry point to the Data Manager.
    //Next - check local games in database and compare with fileUris
    @Override
    public void maybeUpdateGameData(GamesDataManager.OnCompleteListener completeListener) {
        // Stored before any work starts so that errors from every later stage reach this listener.
        this.completeListener = completeListener;
        if (filesDisposable != null) filesDisposable.dispose();
        filesDisposable = null;

        // URIs from the app's default downloads folder and the public Downloads directory are
        // merged into one set, which is then compared with the database.
        Set<String> fileUris = localStorageProvider.getUris(LocalStorageProvider.Companion.getDefaultDownloadsDir(repository.getContext()));
        Set<String> extUris = localStorageProvider.getUris(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if (!extUris.isEmpty()) fileUris.addAll(extUris);

        // Maps the stored games to a set of URI strings; several rows with the same URI collapse
        // into one entry.
        filesDisposable = gamesDB.gameDao().selectAllByFileUri()
                .map(games -> {
                    Set<String> uris = new HashSet<>();
                    for (Game game : games) {
                        uris.add(game.getFileUri().toString());
                    }
                    return uris;
                })
                .doOnSuccess(uris -> {
                    // Set equality test: storage {a, b} against the database {a} fails on size,
                    // and storage {a} against {a, b} fails on containsAll, so either case triggers
                    // re-indexing.
                    if (fileUris.containsAll(uris) && fileUris.size() == uris.size()) {
                        checkRemoteData();
                    } else {
                        Log.d(TAG,"Found new files. Saving..");
                        updateGamesDB(fileUris);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(uris -> {}, this::completeWithError);
    }

    @Override
    public void updateGamePath(String romUrl, String oldPath, String newPath) {
        if (gamePathDisposable != null) gamePathDisposable.dispose();
        gamePathDisposable = null;

        // Errors here are only logged and never reach the completion listener.
        gamePathDisposable = gamesDB.gameDao().selectByRomUrl(romUrl)
                .subscribeOn(Schedulers.io())
                .subscribe(game -> helper.updateGamePath(game, oldPath, newPath), e -> Log.e(TAG, e.getLocalizedMessage()));
    }

    @Override
    public void checkLocalStorage(Context context, GamesDataManager.OnCompleteListener completeListener) {
        // Uses the listener passed in directly rather than the stored field, so it does not
        // disturb notifications from maybeUpdateGameData.
        Completable.fromAction(() -> fillGamesDatabase(context))
                .subscribeOn(Schedulers.io())
                .subscribe(completeListener::onComplete, completeListener::onError);
    }

    // Fills the new database: catalogue rows from the saved lists and the metadata database, then one
    // game_files row per ROM file in the downloads folder. Parents go in before children; systems
    // and roms are inserted with IGNORE, so a repeated run never cascades their children away.
    private synchronized void fillGamesDatabase(Context context) {
        // synchronized makes overlapping checkLocalStorage calls run one after another rather than
        // interleave their transactions.
        GamesDatabase db = repository.getNewGamesDatabase();
        OvgdbDatabase ovgdb = localStorageProvider.getMetadataProvider().getOvgdbManager().getOvgdbDatabase();
        List<RemoteGame> remoteGames = getSavedGamesList().getGames();
        CoversListObject coversListObject = getSavedCoversListObject();
        File dir = LocalStorageProvider.Companion.getDefaultDownloadsDir(context);
        db.runInTransaction(() -> {
            // The links table is cleared and rebuilt on each run, so entries dropped from the
            // saved games list lose their links.
            db.romLinkDao().deleteAll();
            for (RemoteGame remoteGame : remoteGames) {
                db.romLinkDao().insert(new RomLink(remoteGame.getRomId(), remoteGame.getRomUrl()));
                // Lookups block on the metadata database inside the transaction; when the ROM or
                // its system is unknown, the link row stays but no catalogue rows are written for
                // that game.
                OvgdbRom rom = ovgdb.romDao().findByRomId(remoteGame.getRomId()).blockingGet();
                if (rom == null) continue;
                OvgdbSystem system = ovgdb.systemDao().findById(rom.getSystemID()).blockingGet();
                if (system == null) continue;
                db.systemInfoDao().insert(new SystemInfo(system.getSystemID(), system.getSystemName(), system.getSystemShortName()));
                db.romInfoDao().insert(new RomInfo(rom.getRomID(), rom.getRomHashCRC(), rom.getSystemID()));
                OvgdbRelease release = ovgdb.releaseDao().findByRomId(rom.getRomID()).blockingGet();
                if (release != null) {
                    db.releaseDao().insert(new Release(release.getId(), release.getDeveloper(), release.getTitleName(), rom.getRomID()));
                }
                String coverUrl = coversListObject.findCoverByRomId(rom.getRomID());
                if (coverUrl != null) db.coverDao().insert(new Cover(rom.getRomID(), coverUrl));
            }
            // First pass deletes game_files rows whose file no longer exists and remembers the
            // paths that are still present.
            Set<String> indexedPaths = new HashSet<>();
            for (GameFile gameFile : db.gameFileDao().getGameFiles()) {
                if (new File(gameFile.getFilePath()).isFile()) indexedPaths.add(gameFile.getFilePath());
                else db.gameFileDao().delete(gameFile);
            }
            File[] files = dir.listFiles();
            // listFiles gives null when the folder cannot be listed; returning normally ends the
            // block without an exception, so the catalogue rows and deletions above are still
            // committed.
            if (files == null) return;
            for (File file : files) {
                // Only paths not yet indexed get a CRC computed, so files already indexed are not
                // rehashed even if their contents change.
                if (file.isFile() && !indexedPaths.contains(file.getAbsolutePath())) {
                    db.gameFileDao().insert(new GameFile(LocalStorageProvider.Companion.crc32(file), file.getAbsolutePath(), file.getName()));
                }
            }
        });
    }

    private void updateGamesDB(Set<String> fileUris) {
        Context context = repository.getContext();
        // When there is no context or downloads folder, nothing is scanned and the listener
        // receives no callback from this call.
        if (context != null && LocalStorageProvider.Companion.getDefaultDownloadsDir(context) != null) {
            if (localGamesDisposable != null) localGamesDisposable.dispose();
            localGamesDisposable = null;

            localGamesDisposable = gamesDB.gameDao().selectAllByFileUri()
                    .subscribeOn(Schedulers.io())
                    .subscribe(storedGames -> {
                                // After the helper reconciles stored games with the current URIs,
                                // the unindexed files in the downloads folder are scanned and
                                // turned into optional Game values by the metadata transformer,
                                // stamped with the current time.
                                helper.checkGamesForPaths(storedGames, fileUris)
                                        .doOnComplete(() -> unindexedDisposable = helper.getUnindexedStorageFiles(LocalStorageProvider.Companion.getDefaultDownloadsDir(context))
                                                .compose(localStorageProvider.getMetadataProvider().storageFilesTransformer(System.currentTimeMillis()))
                                                .subscribeOn(Schedulers.io())
                                                .doOnNext(optional -> {
                                                    // An empty optional means the file was not matched
                                                    // to a game, so it is skipped.
                                                    Game game = optional.toNullable();
                                                    if (game != null) {
                                                        // The lookup runs on the scan's own thread, so each
                                                        // file's row is written before the remote check starts.
                                                        localGameDisposable = gamesDB.gameDao().selectAllByRomId(game.getRomId()).toSingle()
                                                                .subscribe(list -> {
                                                                            // With no row for this ROM id the scanned game is
                                                                            // inserted; otherwise only the first matching row
                                                                            // has its file info refreshed.
                                                                            if (list.isEmpty())
                                                                                gamesDB.gameDao().insert(game);
                                                                            else {
                                                                                Game gameFromDB = list.get(0);
                                                                                maybeUpdateGamesFileInfo(gameFromDB, game);
                                                                            }
                                                                        }
                                                                        , this::completeWithError);
                                                    }
                                                })
                                                //Next - start to check over remote
                                                .doOnComplete(this::checkRemoteData)
                                                .subscribe(unindexedStorageFileOptional -> {
                                                }, this::completeWithError))
                                        .subscribe(path -> {
                                        }, this::completeWithError);
                            }
                            , this::completeWithError);
        }
    }

    /**
     * Always writes: the file name and URI come from storage, while catalogue fields, last-played
     * time and favourite flag are kept from the stored row and the timestamp argument is set to
     * now.
     */
    private void maybeUpdateGamesFileInfo(Game gameFromDB, Game gameFromStorage) {
        Game gameUpdated = new Game(gameFromDB.getId(),
                gameFromStorage.getFileName(),
                gameFromStorage.getFileUri(),
                gameFromDB.getRomId(),
                gameFromDB.getRomUrl(),
                gameFromDB.getTitle(),
                gameFromDB.getSystemId(),
                gameFromDB.getDeveloper(),
                gameFromDB.getCoverFrontUrl(),
                System.currentTimeMillis(),
                gameFromDB.getLastPlayedAt(),
                gameFromDB.isFavorite());

        gamesDB.gameDao().update(gameUpdated);
    }

    private void saveLastCheckTime() {
        repository.saveLastGamesCheckTime();
    }

    /**
     * The interval is built by adding 24 hours to time zero, normally 86,400,000 ms. Example: a
     * last check at 1,000,000 ms gives 87,400,000, and the method returns true only once the
     * current time is past that.
     */
    private boolean isTimeToCheck() {
        long lastChecked = repository.getLastGamesCheckTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.add(Calendar.HOUR, 24);
        long newTime = lastChecked + calendar.getTimeInMillis();
        return System.currentTimeMillis() > newTime;
    }

    /**
     * synchronized guards only the subscription setup, since the per-game work runs later on io
     * threads. Each remote game goes through the metadata transformer, and each non-empty result
     * is inserted or merged by ROM id; complete is triggered when the stream ends and also when
     * each lookup completes.
     */
    private synchronized void updateGamesDB(GamesListObject gamesListObject) {
        Log.d(TAG, "Update Games DATABASE with games from json list");
        remoteGamesDisposable = iterableRemoteGames(gamesListObject)
                .flattenAsObservable(remoteGames -> remoteGames)
                .compose(localStorageProvider.getMetadataProvider().remoteGamesTransformer(System.currentTimeMillis()))
                .subscribeOn(Schedulers.io())
                .doOnComplete(this::complete)
                .subscribe(game -> {
                    Game gameNotNull = game.toNullable();
                    if (gameNotNull != null) {
                        remoteGameDisposable = gamesDB.gameDao().selectAllByRomId(gameNotNull.getRomId())
                                .doOnComplete(this::complete)
                                .subscribe(list -> {
                                    if (list.isEmpty()) gamesDB.gameDao().insert(gameNotNull);
                                    else {
                                        Game gameFromDB = list.get(0);
                                        maybeUpdateGamesRemoteInfo(gameFromDB, gameNotNull);
                                    }
                                }, this::completeWithError);

                    }
                }, this::completeWithError);
    }

    /**
     * Writes only when the cover URL or ROM URL differs, with nulls compared safely by
     * Objects.equals; local file fields, title, system, developer, last-played time and favourite
     * flag are kept from the stored row.
     */
    private void maybeUpdateGamesRemoteInfo(Game gameFromDB, Game gameFromJson) {
        if (!Objects.equals(gameFromDB.getCoverFrontUrl(), gameFromJson.getCoverFrontUrl()) ||
                !Objects.equals(gameFromDB.getRomUrl(), gameFromJson.getRomUrl())) {
            Game gameUpdated = new Game(gameFromDB.getId(),
                    gameFromDB.getFileName(),
                    gameFromDB.getFileUri(),
                    gameFromJson.getRomId(),
                    gameFromJson.getRomUrl(),
                    gameFromDB.getTitle(),
                    gameFromDB.getSystemId(),
                    gameFromDB.getDeveloper(),
                    gameFromJson.getCoverFrontUrl(),
                    System.currentTimeMillis(),
                    gameFromDB.getLastPlayedAt(),
                    gameFromDB.isFavorite());

            gamesDB.gameDao().update(gameUpdated);
        }
    }

    private Single<Iterable<RemoteGame>> iterableRemoteGames(GamesListObject gamesListObject) {
        List<RemoteGame> noGames = new ArrayList<>();
        // A missing games array becomes an empty list, so the flattened stream emits nothing and
        // its doOnComplete still calls complete.
        return Single.just(gamesListObject.getGames() != null ? gamesListObject.getGames() : noGames);
    }

    /**
     * The covers list is saved as is, while the games list goes through saveGamesFromJson, which
     * also fills the games table and completes through that pipeline; when the games list already
     * exists, it completes directly.
     */
    private void prepareLocalData() {
        if (repository.getCoversListJsonStringFromSPrefs().equals("")) {
            Log.d(TAG, "Saved covers not found. Saving from assets..");
            String coversStrFromAssets = repository.getCoversListJsonStringFromAssets();
            repository.saveCoversListToSPrefs(coversStrFromAssets);
        }
        if (repository.getGamesListJsonStringFromSPrefs().equals("")) {
            Log.d(TAG, "Saved gamesList not found. Saving from assets..");
            String gamesListStrFromAssets = repository.getGamesListJsonStringFromAssets();
            saveGamesFromJson(gamesListStrFromAssets);
        } else complete();
    }

    /**
     * Starts from version 0 with empty links and copies the stored values only when the parse
     * result is non-null and has links and a non-zero version, so callers can test for version 0
     * instead of null.
     */
    private CoversListObject getSavedCoversListObject() {
        List<Pair<String, String>> links = new ArrayList<>();
        CoversListObject object = new CoversListObject(0, links);
        String json = repository.getCoversListJsonStringFromSPrefs();
        CoversListObject listObject = this.gson.fromJson(json, CoversListObject.class);
        if (listObject != null){
            if (listObject.getLinks() != null && listObject.getVersion() != 0){
                object.setVersion(listObject.getVersion());
                object.setLinks(listObject.getLinks());
            }
        }
        return object;
    }

    /**
     * Same defaulting as the covers list: version 0 and an empty game list unless the stored JSON
     * parses to a non-null object with games and a non-zero version.
     */
    private GamesListObject getSavedGamesList() {
        List<RemoteGame> games = new ArrayList<>();
        GamesListObject object = new GamesListObject(0, games);
        String json = repository.getGamesListJsonStringFromSPrefs();
        GamesListObject listObject = this.gson.fromJson(json, GamesListObject.class);
        if (listObject != null){
            if (listObject.getGames() != null && listObject.getVersion() != 0){
                object.setVersion(listObject.getVersion());
                object.setGames(listObject.getGames());
            }
        }
        return object;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void complete() {
        if (completeListener != null) completeListener.onComplete();
    }

    /**
     * The stack trace is printed before the listener is told, so the error is logged even when no
     * listener is set.
     */
    private void completeWithError(Throwable e) {
        e.printStackTrace();
        if (completeListener != null) completeListener.onError(e);
    }
}
