/*
 * Room DAO for game_files rows. getLiveGameFiles is LiveData that Room refreshes when the table
 * changes; the other calls run synchronously on the caller's thread. The hash lookup ignores
 * letter case and returns null when nothing matches. Insert replaces a row with the same key.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;

@Dao
public interface GameFileDao {
    @Query("SELECT * FROM game_files")
    LiveData<List<GameFile>> getLiveGameFiles();

    @Query("SELECT * FROM game_files")
    List<GameFile> getGameFiles();

    @Query("SELECT * FROM game_files WHERE hash = :hash COLLATE NOCASE")
    GameFile getGameFileByHash(String hash);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GameFile gameFile);

    @Delete
    void delete(GameFile gameFile);
}
