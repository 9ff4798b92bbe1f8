/*
 * Provides the concrete Room database behind OvgdbDatabase, a metadata store made of four tables:
 * regions, releases, roms and systems. createOpenHelper wires a RoomOpenHelper delegate that
 * creates the tables on a fresh database, checks each table's live shape after a migration, and
 * hands the opened connection to the invalidation tracker. The four table names recur in the
 * create, drop, validate, tracker and clear steps, so these lists must stay in step with each
 * other. Each DAO accessor builds its instance lazily, once, bound to this database and shared by
 * all callers.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RegionDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RegionDao_Impl;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.ReleaseDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.ReleaseDao_Impl;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RomDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.RomDao_Impl;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.SystemDao;
import ua.com.brivemex.md2genemulator.data.metadata.db.dao.SystemDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OvgdbDatabase_Impl extends OvgdbDatabase {
  // Cached DAO, null until regionDao() first runs; volatile, like the three fields below, so the
  // unlocked fast-path read in each getter sees a fully constructed instance.
  private volatile RegionDao _regionDao;

  private volatile ReleaseDao _releaseDao;

  private volatile RomDao _romDao;

  private volatile SystemDao _systemDao;

  // Builds the SQLite open helper for the context and name in configuration, using the factory it
  // supplies. RoomOpenHelper, as the callback, chooses between creating, migrating and validating,
  // based on the schema version given to Delegate (1 here) and the two identity strings passed
  // after the delegate.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs on a brand-new database: creates the four tables with their primary keys and indices,
      // then room_master_table holding the identity string. Which columns omit NOT NULL here must
      // agree with the notNull flags in validateMigration.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`regionID` INTEGER NOT NULL, `regionName` TEXT NOT NULL, PRIMARY KEY(`regionID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `releases` (`releaseID` INTEGER NOT NULL, `romID` INTEGER NOT NULL, `releaseTitleName` TEXT NOT NULL, `regionLocalizedID` INTEGER NOT NULL, `releaseCoverFront` TEXT, `releaseCoverBack` TEXT, `releaseCoverCart` TEXT, `releaseCoverDisc` TEXT, `releaseDescription` TEXT, `releaseDeveloper` TEXT, `releasePublisher` TEXT, `releaseGenre` TEXT, `releaseDate` TEXT, `releaseReferenceURL` TEXT, `releaseReferenceImageURL` TEXT, PRIMARY KEY(`releaseID`))");
        // Non-unique indices; validateMigration expects these exact names and columns, so renaming
        // one here alone makes validation fail.
        _db.execSQL("CREATE  INDEX `index_releases_releaseID` ON `releases` (`releaseID`)");
        _db.execSQL("CREATE  INDEX `index_releases_romID` ON `releases` (`romID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roms` (`romID` INTEGER NOT NULL, `systemID` INTEGER NOT NULL, `regionID` INTEGER NOT NULL, `romHashCRC` TEXT NOT NULL, `romHashMD5` TEXT NOT NULL, `romHashSHA1` TEXT NOT NULL, `romSize` INTEGER NOT NULL, `romFileName` TEXT NOT NULL, `romExtensionlessFileName` TEXT NOT NULL, `romSerial` TEXT, `romHeader` TEXT, `romLanguage` TEXT, PRIMARY KEY(`romID`))");
        // The roms indices on romFileName and romHashCRC must likewise match the TableInfo.Index
        // entries built for roms below.
        _db.execSQL("CREATE  INDEX `index_roms_romFileName` ON `roms` (`romFileName`)");
        _db.execSQL("CREATE  INDEX `index_roms_romHashCRC` ON `roms` (`romHashCRC`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `systems` (`systemID` INTEGER NOT NULL, `systemName` TEXT NOT NULL, `systemShortName` TEXT NOT NULL, `systemHeaderSizeBytes` INTEGER, `systemHashless` INTEGER, `systemHeader` INTEGER, `systemSerial` TEXT, `systemOEID` TEXT NOT NULL, PRIMARY KEY(`systemID`))");
        _db.execSQL("CREATE  INDEX `index_systems_systemID` ON `systems` (`systemID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string stored here equals the first identity string passed to RoomOpenHelper at the
        // end of createOpenHelper; RoomOpenHelper compares the stored value with that one when an
        // existing database is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dcd4df39481186d80d501dccc5ad3122\")");
      }

      // Drops only the four data tables; SQLite removes each table's indices along with it, and
      // room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `regions`");
        _db.execSQL("DROP TABLE IF EXISTS `releases`");
        _db.execSQL("DROP TABLE IF EXISTS `roms`");
        _db.execSQL("DROP TABLE IF EXISTS `systems`");
      }

      // Called once the tables exist on a fresh database; forwards to every registered callback in
      // list order, and does nothing when mCallbacks is null because none were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the connection in mDatabase and starts invalidation tracking on it before any user
      // callback's onOpen runs.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // For each table, builds the expected TableInfo and compares it with what TableInfo.read
      // finds in the database. The first mismatch throws IllegalStateException showing both, so a
      // migration that leaves any column type, nullability, primary-key position or index
      // different stops the open. In each Column the boolean is notNull and the last number is the
      // column's position in the primary key, 0 meaning not part of it; for example regionID is 1,
      // the only key column.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRegions = new HashMap<String, TableInfo.Column>(2);
        _columnsRegions.put("regionID", new TableInfo.Column("regionID", "INTEGER", true, 1));
        _columnsRegions.put("regionName", new TableInfo.Column("regionName", "TEXT", true, 0));
        // No foreign keys or indices are expected, so a regions table that has either fails the
        // comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegions = new TableInfo("regions", _columnsRegions, _foreignKeysRegions, _indicesRegions);
        final TableInfo _existingRegions = TableInfo.read(_db, "regions");
        if (! _infoRegions.equals(_existingRegions)) {
          throw new IllegalStateException("Migration didn't properly handle regions(ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRegion).\n"
                  + " Expected:\n" + _infoRegions + "\n"
                  + " Found:\n" + _existingRegions);
        }
        // Sized for the fifteen columns of releases; only the first four (releaseID, romID,
        // releaseTitleName, regionLocalizedID) are NOT NULL, all cover, text and URL columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsReleases = new HashMap<String, TableInfo.Column>(15);
        _columnsReleases.put("releaseID", new TableInfo.Column("releaseID", "INTEGER", true, 1));
        _columnsReleases.put("romID", new TableInfo.Column("romID", "INTEGER", true, 0));
        _columnsReleases.put("releaseTitleName", new TableInfo.Column("releaseTitleName", "TEXT", true, 0));
        _columnsReleases.put("regionLocalizedID", new TableInfo.Column("regionLocalizedID", "INTEGER", true, 0));
        _columnsReleases.put("releaseCoverFront", new TableInfo.Column("releaseCoverFront", "TEXT", false, 0));
        _columnsReleases.put("releaseCoverBack", new TableInfo.Column("releaseCoverBack", "TEXT", false, 0));
        _columnsReleases.put("releaseCoverCart", new TableInfo.Column("releaseCoverCart", "TEXT", false, 0));
        _columnsReleases.put("releaseCoverDisc", new TableInfo.Column("releaseCoverDisc", "TEXT", false, 0));
        _columnsReleases.put("releaseDescription", new TableInfo.Column("releaseDescription", "TEXT", false, 0));
        _columnsReleases.put("releaseDeveloper", new TableInfo.Column("releaseDeveloper", "TEXT", false, 0));
        _columnsReleases.put("releasePublisher", new TableInfo.Column("releasePublisher", "TEXT", false, 0));
        _columnsReleases.put("releaseGenre", new TableInfo.Column("releaseGenre", "TEXT", false, 0));
        _columnsReleases.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0));
        _columnsReleases.put("releaseReferenceURL", new TableInfo.Column("releaseReferenceURL", "TEXT", false, 0));
        _columnsReleases.put("releaseReferenceImageURL", new TableInfo.Column("releaseReferenceImageURL", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReleases = new HashSet<TableInfo.ForeignKey>(0);
        // Each Index has unique set to false with a single-column list, matching the two CREATE
        // INDEX statements for releases.
        final HashSet<TableInfo.Index> _indicesReleases = new HashSet<TableInfo.Index>(2);
        _indicesReleases.add(new TableInfo.Index("index_releases_releaseID", false, Arrays.asList("releaseID")));
        _indicesReleases.add(new TableInfo.Index("index_releases_romID", false, Arrays.asList("romID")));
        final TableInfo _infoReleases = new TableInfo("releases", _columnsReleases, _foreignKeysReleases, _indicesReleases);
        final TableInfo _existingReleases = TableInfo.read(_db, "releases");
        if (! _infoReleases.equals(_existingReleases)) {
          throw new IllegalStateException("Migration didn't properly handle releases(ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRelease).\n"
                  + " Expected:\n" + _infoReleases + "\n"
                  + " Found:\n" + _existingReleases);
        }
        // Twelve columns: the first nine, from romID through romExtensionlessFileName, are NOT
        // NULL; romSerial, romHeader and romLanguage may be null.
        final HashMap<String, TableInfo.Column> _columnsRoms = new HashMap<String, TableInfo.Column>(12);
        _columnsRoms.put("romID", new TableInfo.Column("romID", "INTEGER", true, 1));
        _columnsRoms.put("systemID", new TableInfo.Column("systemID", "INTEGER", true, 0));
        _columnsRoms.put("regionID", new TableInfo.Column("regionID", "INTEGER", true, 0));
        _columnsRoms.put("romHashCRC", new TableInfo.Column("romHashCRC", "TEXT", true, 0));
        _columnsRoms.put("romHashMD5", new TableInfo.Column("romHashMD5", "TEXT", true, 0));
        _columnsRoms.put("romHashSHA1", new TableInfo.Column("romHashSHA1", "TEXT", true, 0));
        _columnsRoms.put("romSize", new TableInfo.Column("romSize", "INTEGER", true, 0));
        _columnsRoms.put("romFileName", new TableInfo.Column("romFileName", "TEXT", true, 0));
        _columnsRoms.put("romExtensionlessFileName", new TableInfo.Column("romExtensionlessFileName", "TEXT", true, 0));
        _columnsRoms.put("romSerial", new TableInfo.Column("romSerial", "TEXT", false, 0));
        _columnsRoms.put("romHeader", new TableInfo.Column("romHeader", "TEXT", false, 0));
        _columnsRoms.put("romLanguage", new TableInfo.Column("romLanguage", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoms = new HashSet<TableInfo.ForeignKey>(0);
        // Both roms indices are non-unique, so duplicate file names or CRC strings across rows are
        // accepted.
        final HashSet<TableInfo.Index> _indicesRoms = new HashSet<TableInfo.Index>(2);
        _indicesRoms.add(new TableInfo.Index("index_roms_romFileName", false, Arrays.asList("romFileName")));
        _indicesRoms.add(new TableInfo.Index("index_roms_romHashCRC", false, Arrays.asList("romHashCRC")));
        final TableInfo _infoRoms = new TableInfo("roms", _columnsRoms, _foreignKeysRoms, _indicesRoms);
        final TableInfo _existingRoms = TableInfo.read(_db, "roms");
        if (! _infoRoms.equals(_existingRoms)) {
          throw new IllegalStateException("Migration didn't properly handle roms(ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRom).\n"
                  + " Expected:\n" + _infoRoms + "\n"
                  + " Found:\n" + _existingRoms);
        }
        // Eight columns; systemHeaderSizeBytes, systemHashless, systemHeader and systemSerial are
        // nullable, while systemOEID is required despite coming last.
        final HashMap<String, TableInfo.Column> _columnsSystems = new HashMap<String, TableInfo.Column>(8);
        _columnsSystems.put("systemID", new TableInfo.Column("systemID", "INTEGER", true, 1));
        _columnsSystems.put("systemName", new TableInfo.Column("systemName", "TEXT", true, 0));
        _columnsSystems.put("systemShortName", new TableInfo.Column("systemShortName", "TEXT", true, 0));
        _columnsSystems.put("systemHeaderSizeBytes", new TableInfo.Column("systemHeaderSizeBytes", "INTEGER", false, 0));
        _columnsSystems.put("systemHashless", new TableInfo.Column("systemHashless", "INTEGER", false, 0));
        _columnsSystems.put("systemHeader", new TableInfo.Column("systemHeader", "INTEGER", false, 0));
        _columnsSystems.put("systemSerial", new TableInfo.Column("systemSerial", "TEXT", false, 0));
        _columnsSystems.put("systemOEID", new TableInfo.Column("systemOEID", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystems = new HashSet<TableInfo.Index>(1);
        _indicesSystems.add(new TableInfo.Index("index_systems_systemID", false, Arrays.asList("systemID")));
        final TableInfo _infoSystems = new TableInfo("systems", _columnsSystems, _foreignKeysSystems, _indicesSystems);
        final TableInfo _existingSystems = TableInfo.read(_db, "systems");
        if (! _infoSystems.equals(_existingSystems)) {
          throw new IllegalStateException("Migration didn't properly handle systems(ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbSystem).\n"
                  + " Expected:\n" + _infoSystems + "\n"
                  + " Found:\n" + _existingSystems);
        }
      }
    }, "dcd4df39481186d80d501dccc5ad3122", "14d28ec8cb5201d6bede538c86efdf8e");
    // The helper opens the file under configuration.name with the RoomOpenHelper above as
    // callback, so all schema work happens inside its create, upgrade and open hooks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Observes the four data tables so registered observers learn when writes touch them; the names
  // must match those used in the SQL above.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "regions","releases","roms","systems");
  }

  // Empties all four tables in one transaction and refuses to run on the main thread. Whether the
  // deletes succeed or throw, the finally block ends the transaction, forces a full WAL checkpoint
  // and then vacuums to shrink the file, but vacuums only when no outer transaction remains open,
  // because SQLite cannot VACUUM inside one.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `regions`");
      _db.execSQL("DELETE FROM `releases`");
      _db.execSQL("DELETE FROM `roms`");
      _db.execSQL("DELETE FROM `systems`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy init: the unlocked read returns the cached DAO cheaply, and the re-check
  // under the lock ensures racing threads build only one RegionDao_Impl.
  @Override
  public RegionDao regionDao() {
    if (_regionDao != null) {
      return _regionDao;
    } else {
      synchronized(this) {
        if(_regionDao == null) {
          _regionDao = new RegionDao_Impl(this);
        }
        return _regionDao;
      }
    }
  }

  // Same lazy single-instance pattern as regionDao(), producing one ReleaseDao_Impl bound to this
  // database.
  @Override
  public ReleaseDao releaseDao() {
    if (_releaseDao != null) {
      return _releaseDao;
    } else {
      synchronized(this) {
        if(_releaseDao == null) {
          _releaseDao = new ReleaseDao_Impl(this);
        }
        return _releaseDao;
      }
    }
  }

  // Same pattern again; the first caller to get past the null check while holding the lock creates
  // the RomDao_Impl that all later calls return.
  @Override
  public RomDao romDao() {
    if (_romDao != null) {
      return _romDao;
    } else {
      synchronized(this) {
        if(_romDao == null) {
          _romDao = new RomDao_Impl(this);
        }
        return _romDao;
      }
    }
  }

  // Same pattern for the systems DAO; the lock is this database object, shared with the other
  // three getters.
  @Override
  public SystemDao systemDao() {
    if (_systemDao != null) {
      return _systemDao;
    } else {
      synchronized(this) {
        if(_systemDao == null) {
          _systemDao = new SystemDao_Impl(this);
        }
        return _systemDao;
      }
    }
  }
}
