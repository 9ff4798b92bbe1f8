/*
 * Defines the Room database that holds the ROM, system, link, game-file, release and cover tables,
 * with one DAO accessor per table. Callers get the database only through getInstance, which builds
 * it on the first call and returns that same object on every later call. The schema is version 1,
 * and nothing here supplies migrations.
 */
package ua.com.brivemex.md2genemulator.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ua.com.brivemex.build.BuildHelper
import ua.com.brivemex.md2genemulator.data.database.dao.CoverDao
import ua.com.brivemex.md2genemulator.data.database.dao.GameFileDao
import ua.com.brivemex.md2genemulator.data.database.dao.ReleaseDao
import ua.com.brivemex.md2genemulator.data.database.dao.RomInfoDao
import ua.com.brivemex.md2genemulator.data.database.dao.RomLinkDao
import ua.com.brivemex.md2genemulator.data.database.dao.SystemInfoDao
import ua.com.brivemex.md2genemulator.data.database.entity.Cover
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile
import ua.com.brivemex.md2genemulator.data.database.entity.Release
import ua.com.brivemex.md2genemulator.data.database.entity.RomInfo
import ua.com.brivemex.md2genemulator.data.database.entity.RomLink
import ua.com.brivemex.md2genemulator.data.database.entity.SystemInfo

@Database(
    entities = [RomInfo::class, SystemInfo::class, RomLink::class, GameFile::class, Release::class, Cover::class],
    version = 1
)
abstract class GamesDatabase : RoomDatabase() {
    abstract fun romInfoDao(): RomInfoDao
    abstract fun systemInfoDao(): SystemInfoDao
    abstract fun romLinkDao(): RomLinkDao
    abstract fun gameFileDao(): GameFileDao
    abstract fun releaseDao(): ReleaseDao
    abstract fun coverDao(): CoverDao

    companion object {
        /**
         * Null until the first getInstance call, then holds the built database for the rest of the
         * process.
         */
        private var INSTANCE: GamesDatabase? = null
        // Synchronized, so two threads calling at once on first use share one database instance.
        @Synchronized
        fun getInstance(context: Context): GamesDatabase {
            if (INSTANCE == null)
                // The database file name comes from BuildHelper.GAMES_NEW_DB_NAME. Destructive
                // fallback means that if the stored schema version does not match and no migration
                // exists, Room drops and recreates every table, so stored rows are lost.
                INSTANCE = Room.databaseBuilder(context, GamesDatabase::class.java, BuildHelper.GAMES_NEW_DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
            // The assertion cannot fail, because the branch above has just assigned the field
            // under the same lock.
            return INSTANCE!!
        }
    }
}
