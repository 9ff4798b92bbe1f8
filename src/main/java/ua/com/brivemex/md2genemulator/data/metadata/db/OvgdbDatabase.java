package ua.com.brivemex.md2genemulator.data.metadata.db;

import androidx.room.RoomDatabase;

import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RegionDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.ReleaseDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RomDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.SystemDao;

/**
 * The metadata database. No @Database here: OvgdbDatabase_Impl is its given implementation, which
 * Room.databaseBuilder finds by name.
 */
public abstract class OvgdbDatabase extends RoomDatabase {
    /**
     * Each DAO comes from OvgdbDatabase_Impl; the interfaces carry no Room annotations.
     */
    public abstract RegionDao regionDao();

    public abstract ReleaseDao releaseDao();

    public abstract RomDao romDao();

    public abstract SystemDao systemDao();
}
