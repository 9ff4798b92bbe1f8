package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import ua.com.brivemex.md2genemulator.data.database.entity.SystemInfo;

/**
 * A duplicate system is skipped silently; the stored row stays.
 */
@Dao
public interface SystemInfoDao {
    // IGNORE, not REPLACE: replacing a system row would cascade-delete its roms.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(SystemInfo systemInfo);
}
