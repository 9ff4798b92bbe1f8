/*
 * Gathers the app's data access in one object: flags and cached list JSON in Prefs, the two games
 * databases, list JSON from bundled assets or the resource server, and ROM downloads with live
 * progress. Network and file work runs on a cached thread pool. Results come back through
 * JsonCallback on a pool thread, or through LiveData, which set updates on the main thread.
 * Download entries live in a list guarded by its own lock, and each change publishes a fresh copy
 * to downloadsList. A finished download saves a GameFile row and raises the AFTER_DOWNLOAD_GAME ad
 * place.
 */
package ua.com.brivemex.md2genemulator.data.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.business.BusinessController;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.data.database.GamesDatabase;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.database.dao.GameFileDao;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.downloader.DownloadInfo;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

/**
 * App data in one place: stored lists and flags (Prefs), the two databases, lists from assets or
 * the resource server (BuildHelper.DEFAULT_RES_INFO_URL, read at call time), ROM downloads.
 */
public class Repository {
    private static final String TAG = "Repository";
    /**
     * Prefs keys; renaming one makes values saved under the old key unreachable.
     */
    private static final String FIRST_START = "is_first_start";
    private static final String GAMES_LIST = "games_list_json";
    private static final String COVERS_LIST = "covers_list_json";
    private static final String LAST_CHECK = "last_games_check_time";
    private static final String PLAYED_COUNT = "played_game_count";
    private static final String RATE_REPEAT = "rate_repeat";
    private static final String SHARE_REPEAT = "share_repeat";

    public interface JsonCallback {
        void onResult(@Nullable String json);
    }

    private final Context context;
    private final RetrogradeDatabase gamesDatabase;
    /**
     * A cached pool starts a new thread whenever all threads are busy, so several downloads and
     * list fetches can run at once with no upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guarded by synchronizing on the list itself; observers only ever receive copies.
     */
    private final List<DownloadInfo> downloads = new ArrayList<>();
    /**
     * Starts with an empty list, so a first observer sees no downloads instead of null.
     */
    private final MutableLiveData<List<DownloadInfo>> downloadsList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<GamesListItem>> liveGamesList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>("");

    public Repository(Context context, RetrogradeDatabase gamesDatabase) {
        this.context = context;
        this.gamesDatabase = gamesDatabase;
    }

    public Context getContext() {
        return context;
    }

    public RetrogradeDatabase getGamesDatabase() {
        return gamesDatabase;
    }

    public GamesDatabase getNewGamesDatabase() {
        // Taken from GamesDatabase's companion on each call; downloads and removals write their
        // GameFile rows here.
        return GamesDatabase.Companion.getInstance(context);
    }

    private static Prefs prefs() {
        return Prefs.getInstance();
    }

    public void confirmFirstStart() {
        prefs().saveBoolean(false, FIRST_START);
    }

    public boolean getIsFirstStartFlag() {
        // Defaults to true, so every start counts as the first until confirmFirstStart saves
        // false.
        return prefs().getBoolean(FIRST_START, true);
    }

    public String getGamesListJsonStringFromSPrefs() {
        return prefs().getString(GAMES_LIST, "");
    }

    public void saveGamesListToSPrefs(String json) {
        prefs().saveString(json, GAMES_LIST);
    }

    public String getCoversListJsonStringFromSPrefs() {
        return prefs().getString(COVERS_LIST, "");
    }

    public void saveCoversListToSPrefs(String json) {
        prefs().saveString(json, COVERS_LIST);
    }

    public long getLastGamesCheckTime() {
        // Gives 0 when no check has been saved.
        return prefs().getLong(LAST_CHECK, 0);
    }

    public void saveLastGamesCheckTime() {
        prefs().saveLong(System.currentTimeMillis(), LAST_CHECK);
    }

    public int getPlayedGameCount() {
        return prefs().getInt(PLAYED_COUNT, 0);
    }

    public void incrementPlayedGameCount() {
        prefs().saveInt(getPlayedGameCount() + 1, PLAYED_COUNT);
    }

    public boolean getRateRepeat() {
        // Both repeat flags default to true until set.
        return prefs().getBoolean(RATE_REPEAT, true);
    }

    public void setRateRepeat(boolean repeat) {
        prefs().saveBoolean(repeat, RATE_REPEAT);
    }

    public boolean getShareRepeat() {
        return prefs().getBoolean(SHARE_REPEAT, true);
    }

    public void setShareRepeat(boolean repeat) {
        prefs().saveBoolean(repeat, SHARE_REPEAT);
    }

    public String getGamesListJsonStringFromAssets() {
        return readAsset("games_list.json");
    }

    public String getCoversListJsonStringFromAssets() {
        return readAsset("covers_list.json");
    }

    private String readAsset(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readText(in);
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    public void getGamesListJsonStringFromCloud(JsonCallback cb) {
        getListFromCloud("games_list", cb);
    }

    public void getCoversListJsonStringFromCloud(JsonCallback cb) {
        getListFromCloud("covers_list", cb);
    }

    // res_info.json names the list file under `key`, relative to res_info.json itself.
    private void getListFromCloud(String key, JsonCallback cb) {
        // Runs on the pool, and cb is called once whatever happens: with the text, or with null
        // after any failure. Example: if res_info.json names games_v3.json under games_list, the
        // list is fetched from games_v3.json in the same folder as res_info.json.
        executor.execute(() -> {
            String json = null;
            try {
                String infoUrl = BuildHelper.DEFAULT_RES_INFO_URL;
                // A missing key, a non-string value or a body that is not a JSON object throws,
                // and the catch below handles it.
                String listName = JsonParser.parseString(fetchText(infoUrl)).getAsJsonObject().get(key).getAsString();
                json = fetchText(URI.create(infoUrl).resolve(listName).toString());
            } catch (Exception e) {
                Log.e(TAG, "Cannot fetch " + key + ": " + e);
            }
            // Called on the pool thread, not the main thread.
            cb.onResult(json);
        });
    }

    public String resolveUrl(String romUrl) {
        // A relative romUrl resolves against the folder of the info url; an absolute one comes
        // back unchanged.
        return URI.create(BuildHelper.DEFAULT_RES_INFO_URL).resolve(romUrl).toString();
    }

    public MutableLiveData<List<GamesListItem>> getLiveGamesList() {
        return liveGamesList;
    }

    public void updateLiveGamesList(List<GamesListItem> items) {
        // A copy, so a caller's later changes to its own list don't reach the screens.
        set(liveGamesList, new ArrayList<>(items));
    }

    public LiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public void updateSearchQuery(String query) {
        set(searchQuery, query);
    }

    private static <T> void set(MutableLiveData<T> data, T value) {
        // setValue delivers at once on the main thread. postValue delivers later, and if several
        // posts land before delivery, observers see only the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) data.setValue(value);
        else data.postValue(value);
    }

    public LiveData<List<DownloadInfo>> getDownloadsList() {
        return downloadsList;
    }

    // A null progress drops the url's entry.
    private void putDownload(String url, @Nullable Integer progress) {
        synchronized (downloads) {
            // Removing before adding keeps at most one entry per url; an updated entry moves to
            // the end of the list.
            downloads.removeIf(d -> d.getUrl().equals(url));
            if (progress != null) downloads.add(new DownloadInfo(url, progress));
            // postValue is used even on the main thread, so observers receive the copy on a later
            // main-thread pass.
            downloadsList.postValue(new ArrayList<>(downloads));
        }
    }

    private boolean isDownloading(String url) {
        synchronized (downloads) {
            for (DownloadInfo d : downloads) {
                // An entry at 100 counts as finished, so a finished url may be downloaded again.
                if (d.getUrl().equals(url) && d.getProgress() < 100) return true;
            }
            return false;
        }
    }

    public void downloadGame(GamesListItem item) {
        String romUrl = item.getRomUrl();
        // A second tap while this url stands at, say, 45 returns here without starting another
        // download.
        if (isDownloading(romUrl)) return;
        // The 0 entry goes in before the task is queued, so a repeated call right after this one
        // already sees the url as downloading.
        putDownload(romUrl, 0);
        executor.execute(() -> {
            String url = resolveUrl(romUrl);
            // The local name is the last segment of the url path; a url ending in /roms/a.zip
            // saves a.zip in the downloads dir, overwriting a file of that name.
            File file = new File(LocalStorageProvider.Companion.getDefaultDownloadsDir(context),
                    new File(URI.create(url).getPath()).getName());
            try {
                HttpURLConnection connection = open(url);
                // -1 when the server sends no length; copy then reports no progress until the
                // final 100.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, total, progress -> putDownload(romUrl, progress));
                }
                // The stored hash is the CRC-32 of the saved file's contents, and insert replaces
                // a row with the same key.
                getNewGamesDatabase().gameFileDao().insert(
                        new GameFile(LocalStorageProvider.Companion.crc32(file), file.getAbsolutePath(), file.getName()));
                // 100 is set only after the database row is written; copy never reports it.
                putDownload(romUrl, 100);
                // Posted to the main looper, so ad-place listeners run on the main thread.
                new Handler(Looper.getMainLooper()).post(() ->
                        BusinessImpl.getInstance().notifyAdPlace(BusinessController.AdPlace.AFTER_DOWNLOAD_GAME));
            } catch (Exception e) {
                Log.e(TAG, "Download failed: " + url + ": " + e);
                // On any failure, the partial file is deleted and the url's entry is dropped, so
                // the download can be retried.
                file.delete();
                putDownload(romUrl, null);
            }
        });
    }

    public void removeGame(GamesListItem item) {
        executor.execute(() -> {
            GameFileDao dao = getNewGamesDatabase().gameFileDao();
            // The item's id is used as the file hash; the lookup ignores letter case.
            GameFile gameFile = dao.getGameFileByHash(item.getId());
            if (gameFile != null) {
                new File(gameFile.getFilePath()).delete();
                dao.delete(gameFile);
            }
            // The entry is dropped even when no GameFile row was found.
            putDownload(item.getRomUrl(), null);
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails, including 206 and 304.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private static String fetchText(String url) throws IOException {
        try (InputStream in = open(url).getInputStream()) {
            return readText(in);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, -1, null);
        // The bytes are decoded as UTF-8 regardless of what the server declares.
        return out.toString("UTF-8");
    }

    // Reports whole percents below 100 while copying when the total size is known.
    private static void copy(InputStream in, OutputStream out, long total, @Nullable IntConsumer listener) throws IOException {
        // Reads in 8 KB chunks until end of stream; out is neither flushed nor closed here.
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // Example: with total 1000, after 250 bytes the percent is 25, and after all 1000 it
            // is min(99, 100) = 99. With total 0 or -1, it stays 0.
            int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
            // Reports only when the percent changes, so there are at most 99 reports, and none
            // when the size is unknown.
            if (listener != null && percent != lastPercent) {
                listener.accept(percent);
                lastPercent = percent;
            }
        }
    }
}
