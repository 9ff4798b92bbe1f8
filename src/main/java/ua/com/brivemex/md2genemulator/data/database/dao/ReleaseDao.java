/*
 * Room DAO that inserts Release rows, replacing any row with the same key.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import ua.com.brivemex.md2genemulator.data.database.entity.Release;

@Dao
public interface ReleaseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Release release);
}
