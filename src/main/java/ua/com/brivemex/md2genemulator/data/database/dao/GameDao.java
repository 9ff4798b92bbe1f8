/*
 * Room DAO for the games table, mixing Room-generated Rx queries with hand-wrapped plain ones.
 * selectAllByFileUri defers its query until subscription. selectAllGames returns a Flowable that
 * reruns the title-ordered query whenever Room reports a change to games.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.Update;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

import ua.com.brivemex.md2genemulator.data.database.entity.Game;

/**
 * room-rxjava2 2.0.0 lacks the RxRoom calls Room 2.4 generates for Single and Flowable, so those
 * two wrap plain queries.
 */
@Dao
public abstract class GameDao {
    private final RoomDatabase database;

    /**
     * Room passes the database in; selectAllGames needs it to watch the games table.
     */
    public GameDao(RoomDatabase database) {
        this.database = database;
    }

    @Query("SELECT * FROM games WHERE fileUri IS NOT NULL")
    abstract List<Game> selectGamesWithFile();

    @Query("SELECT * FROM games ORDER BY title")
    abstract List<Game> selectGames();

    public Single<List<Game>> selectAllByFileUri() {
        // The query runs on whichever thread subscribes, and gives an empty list when no row has a
        // file.
        return Single.fromCallable(this::selectGamesWithFile);
    }

    /**
     * A Room Maybe completes empty when no row matches instead of emitting null.
     */
    @Query("SELECT * FROM games WHERE romUrl = :romUrl LIMIT 1")
    public abstract Maybe<Game> selectByRomUrl(String romUrl);

    @Query("SELECT * FROM games WHERE romId = :romId")
    public abstract Maybe<List<Game>> selectAllByRomId(int romId);

    public Flowable<List<Game>> selectAllGames() {
        // Emits a fresh list on subscription and again after each write that touches the games
        // table.
        return RxRoom.createFlowable(database, new String[]{"games"}, this::selectGames);
    }

    @Insert
    public abstract void insert(Game game);

    @Update
    public abstract void update(Game game);
}
