/*
 * Room DAO that inserts Cover rows, replacing any row with the same key.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import ua.com.brivemex.md2genemulator.data.database.entity.Cover;

@Dao
public interface CoverDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Cover cover);
}
