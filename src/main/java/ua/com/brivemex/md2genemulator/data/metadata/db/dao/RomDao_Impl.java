/*
 * Reads rows of the roms table through one RoomDatabase and maps each row into an OvgdbRom built
 * from twelve columns in a fixed positional order. The three single-row lookups bind one argument
 * and return a Maybe that runs the query only when subscribed, completing empty when no row
 * matches. findByAll instead runs at once on the calling thread and returns every row in a list.
 * Every method looks up all column positions by name before reading, so a result missing any
 * expected column fails before a row is read, and cursors are closed on every path, including
 * failures.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRom;

/**
 * Keeps no per-query state in fields: each method acquires and binds its own statement, so
 * separate calls never share bound arguments.
 */
public final class RomDao_Impl implements RomDao {
  private final RoomDatabase __db;

  /**
   * Every query in this class runs against the database passed here; it is stored once and never
   * replaced.
   */
  public RomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Maybe<OvgdbRom> findByFileName(String fileName) {
    // LIMIT 1 keeps at most one row even if several roms share a file name, so which match is
    // returned depends on the row order SQLite produces.
    final String _sql = "SELECT * FROM roms WHERE romFileName = ? LIMIT 1";
    // The 1 is the placeholder count; the statement comes from Room's pool and goes back only
    // through release, which for this method happens in finalize below rather than after the
    // query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null file name is bound as SQL NULL, and romFileName = NULL is never true in SQL, so such
    // a call always completes empty.
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    // Binding happens now on the caller's thread, but the query runs only on subscription, on the
    // subscriber's scheduler; each new subscription reruns the query with the same bound value.
    return Maybe.fromCallable(new Callable<OvgdbRom>() {
      @Override
      public OvgdbRom call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Positions are resolved by name once per run, so if a schema change drops or renames
          // any of these columns, call throws IllegalArgumentException and the Maybe signals it as
          // an error.
          final int _cursorIndexOfRomID = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfSystemID = _cursor.getColumnIndexOrThrow("systemID");
          final int _cursorIndexOfRegionID = _cursor.getColumnIndexOrThrow("regionID");
          final int _cursorIndexOfRomHashCRC = _cursor.getColumnIndexOrThrow("romHashCRC");
          final int _cursorIndexOfRomHashMD5 = _cursor.getColumnIndexOrThrow("romHashMD5");
          final int _cursorIndexOfRomHashSHA1 = _cursor.getColumnIndexOrThrow("romHashSHA1");
          final int _cursorIndexOfRomSize = _cursor.getColumnIndexOrThrow("romSize");
          final int _cursorIndexOfRomFileName = _cursor.getColumnIndexOrThrow("romFileName");
          final int _cursorIndexOfRomExtensionlessFileName = _cursor.getColumnIndexOrThrow("romExtensionlessFileName");
          final int _cursorIndexOfRomSerial = _cursor.getColumnIndexOrThrow("romSerial");
          final int _cursorIndexOfRomHeader = _cursor.getColumnIndexOrThrow("romHeader");
          final int _cursorIndexOfRomLanguage = _cursor.getColumnIndexOrThrow("romLanguage");
          final OvgdbRom _result;
          // moveToFirst returns false on an empty result, and only the first row is ever read.
          if(_cursor.moveToFirst()) {
            final int _tmpRomID;
            _tmpRomID = _cursor.getInt(_cursorIndexOfRomID);
            final int _tmpSystemID;
            _tmpSystemID = _cursor.getInt(_cursorIndexOfSystemID);
            final int _tmpRegionID;
            _tmpRegionID = _cursor.getInt(_cursorIndexOfRegionID);
            final String _tmpRomHashCRC;
            _tmpRomHashCRC = _cursor.getString(_cursorIndexOfRomHashCRC);
            final String _tmpRomHashMD5;
            _tmpRomHashMD5 = _cursor.getString(_cursorIndexOfRomHashMD5);
            final String _tmpRomHashSHA1;
            _tmpRomHashSHA1 = _cursor.getString(_cursorIndexOfRomHashSHA1);
            final int _tmpRomSize;
            _tmpRomSize = _cursor.getInt(_cursorIndexOfRomSize);
            final String _tmpRomFileName;
            _tmpRomFileName = _cursor.getString(_cursorIndexOfRomFileName);
            final String _tmpRomExtensionlessFileName;
            _tmpRomExtensionlessFileName = _cursor.getString(_cursorIndexOfRomExtensionlessFileName);
            final String _tmpRomSerial;
            _tmpRomSerial = _cursor.getString(_cursorIndexOfRomSerial);
            final String _tmpRomHeader;
            _tmpRomHeader = _cursor.getString(_cursorIndexOfRomHeader);
            final String _tmpRomLanguage;
            _tmpRomLanguage = _cursor.getString(_cursorIndexOfRomLanguage);
            // All arguments are positional, so their order must match the OvgdbRom constructor;
            // swapping two same-typed values, such as the three hash strings, would still compile
            // and quietly mix fields.
            _result = new OvgdbRom(_tmpRomID,_tmpSystemID,_tmpRegionID,_tmpRomHashCRC,_tmpRomHashMD5,_tmpRomHashSHA1,_tmpRomSize,_tmpRomFileName,_tmpRomExtensionlessFileName,_tmpRomSerial,_tmpRomHeader,_tmpRomLanguage);
          } else {
            // Maybe.fromCallable treats a null return as completion without a value, not as an
            // error, so subscribers see onComplete when nothing matches.
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a lookup or read throws; the statement
          // is not released here because later subscriptions reuse it.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is garbage collected, and the
      // Callable is reachable only through the returned Maybe, so the statement stays bound for as
      // long as that Maybe can still be subscribed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same flow as findByFileName but matched on romHashCRC; the value is bound as text, so it must
   * be passed in the same textual form as the values stored in that column.
   */
  @Override
  public Maybe<OvgdbRom> findByCRC(String crc) {
    final String _sql = "SELECT * FROM roms WHERE romHashCRC = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null crc binds NULL, which matches no row, so the Maybe completes empty.
    if (crc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crc);
    }
    return Maybe.fromCallable(new Callable<OvgdbRom>() {
      @Override
      public OvgdbRom call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRomID = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfSystemID = _cursor.getColumnIndexOrThrow("systemID");
          final int _cursorIndexOfRegionID = _cursor.getColumnIndexOrThrow("regionID");
          final int _cursorIndexOfRomHashCRC = _cursor.getColumnIndexOrThrow("romHashCRC");
          final int _cursorIndexOfRomHashMD5 = _cursor.getColumnIndexOrThrow("romHashMD5");
          final int _cursorIndexOfRomHashSHA1 = _cursor.getColumnIndexOrThrow("romHashSHA1");
          final int _cursorIndexOfRomSize = _cursor.getColumnIndexOrThrow("romSize");
          final int _cursorIndexOfRomFileName = _cursor.getColumnIndexOrThrow("romFileName");
          final int _cursorIndexOfRomExtensionlessFileName = _cursor.getColumnIndexOrThrow("romExtensionlessFileName");
          final int _cursorIndexOfRomSerial = _cursor.getColumnIndexOrThrow("romSerial");
          final int _cursorIndexOfRomHeader = _cursor.getColumnIndexOrThrow("romHeader");
          final int _cursorIndexOfRomLanguage = _cursor.getColumnIndexOrThrow("romLanguage");
          final OvgdbRom _result;
          if(_cursor.moveToFirst()) {
            final int _tmpRomID;
            _tmpRomID = _cursor.getInt(_cursorIndexOfRomID);
            final int _tmpSystemID;
            _tmpSystemID = _cursor.getInt(_cursorIndexOfSystemID);
            final int _tmpRegionID;
            _tmpRegionID = _cursor.getInt(_cursorIndexOfRegionID);
            final String _tmpRomHashCRC;
            _tmpRomHashCRC = _cursor.getString(_cursorIndexOfRomHashCRC);
            final String _tmpRomHashMD5;
            _tmpRomHashMD5 = _cursor.getString(_cursorIndexOfRomHashMD5);
            final String _tmpRomHashSHA1;
            _tmpRomHashSHA1 = _cursor.getString(_cursorIndexOfRomHashSHA1);
            final int _tmpRomSize;
            _tmpRomSize = _cursor.getInt(_cursorIndexOfRomSize);
            final String _tmpRomFileName;
            _tmpRomFileName = _cursor.getString(_cursorIndexOfRomFileName);
            final String _tmpRomExtensionlessFileName;
            _tmpRomExtensionlessFileName = _cursor.getString(_cursorIndexOfRomExtensionlessFileName);
            final String _tmpRomSerial;
            _tmpRomSerial = _cursor.getString(_cursorIndexOfRomSerial);
            final String _tmpRomHeader;
            _tmpRomHeader = _cursor.getString(_cursorIndexOfRomHeader);
            final String _tmpRomLanguage;
            _tmpRomLanguage = _cursor.getString(_cursorIndexOfRomLanguage);
            _result = new OvgdbRom(_tmpRomID,_tmpSystemID,_tmpRegionID,_tmpRomHashCRC,_tmpRomHashMD5,_tmpRomHashSHA1,_tmpRomSize,_tmpRomFileName,_tmpRomExtensionlessFileName,_tmpRomSerial,_tmpRomHeader,_tmpRomLanguage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Unlike the lookups, this runs synchronously on the calling thread and releases the statement
   * before returning, so nothing outlives the call; an empty table gives an empty list, never
   * null.
   */
  @Override
  public List<OvgdbRom> findByAll() {
    final String _sql = "SELECT * FROM roms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRomID = _cursor.getColumnIndexOrThrow("romID");
      final int _cursorIndexOfSystemID = _cursor.getColumnIndexOrThrow("systemID");
      final int _cursorIndexOfRegionID = _cursor.getColumnIndexOrThrow("regionID");
      final int _cursorIndexOfRomHashCRC = _cursor.getColumnIndexOrThrow("romHashCRC");
      final int _cursorIndexOfRomHashMD5 = _cursor.getColumnIndexOrThrow("romHashMD5");
      final int _cursorIndexOfRomHashSHA1 = _cursor.getColumnIndexOrThrow("romHashSHA1");
      final int _cursorIndexOfRomSize = _cursor.getColumnIndexOrThrow("romSize");
      final int _cursorIndexOfRomFileName = _cursor.getColumnIndexOrThrow("romFileName");
      final int _cursorIndexOfRomExtensionlessFileName = _cursor.getColumnIndexOrThrow("romExtensionlessFileName");
      final int _cursorIndexOfRomSerial = _cursor.getColumnIndexOrThrow("romSerial");
      final int _cursorIndexOfRomHeader = _cursor.getColumnIndexOrThrow("romHeader");
      final int _cursorIndexOfRomLanguage = _cursor.getColumnIndexOrThrow("romLanguage");
      // The initial capacity equals the row count, so the list does not need to grow while
      // filling.
      final List<OvgdbRom> _result = new ArrayList<OvgdbRom>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both reaches row one and ends the
      // loop after the last row; rows are added in cursor order, which without ORDER BY is
      // whatever order SQLite returns.
      while(_cursor.moveToNext()) {
        final OvgdbRom _item;
        final int _tmpRomID;
        _tmpRomID = _cursor.getInt(_cursorIndexOfRomID);
        final int _tmpSystemID;
        _tmpSystemID = _cursor.getInt(_cursorIndexOfSystemID);
        final int _tmpRegionID;
        _tmpRegionID = _cursor.getInt(_cursorIndexOfRegionID);
        final String _tmpRomHashCRC;
        _tmpRomHashCRC = _cursor.getString(_cursorIndexOfRomHashCRC);
        final String _tmpRomHashMD5;
        _tmpRomHashMD5 = _cursor.getString(_cursorIndexOfRomHashMD5);
        final String _tmpRomHashSHA1;
        _tmpRomHashSHA1 = _cursor.getString(_cursorIndexOfRomHashSHA1);
        final int _tmpRomSize;
        _tmpRomSize = _cursor.getInt(_cursorIndexOfRomSize);
        final String _tmpRomFileName;
        _tmpRomFileName = _cursor.getString(_cursorIndexOfRomFileName);
        final String _tmpRomExtensionlessFileName;
        _tmpRomExtensionlessFileName = _cursor.getString(_cursorIndexOfRomExtensionlessFileName);
        final String _tmpRomSerial;
        _tmpRomSerial = _cursor.getString(_cursorIndexOfRomSerial);
        final String _tmpRomHeader;
        _tmpRomHeader = _cursor.getString(_cursorIndexOfRomHeader);
        final String _tmpRomLanguage;
        _tmpRomLanguage = _cursor.getString(_cursorIndexOfRomLanguage);
        _item = new OvgdbRom(_tmpRomID,_tmpSystemID,_tmpRegionID,_tmpRomHashCRC,_tmpRomHashMD5,_tmpRomHashSHA1,_tmpRomSize,_tmpRomFileName,_tmpRomExtensionlessFileName,_tmpRomSerial,_tmpRomHeader,_tmpRomLanguage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed and in the same finally, so the statement returns to
      // the pool even when reading a row throws.
      _statement.release();
    }
  }

  /**
   * romId is bound as a long, so any int is accepted; a negative or unknown id simply completes
   * empty.
   */
  @Override
  public Maybe<OvgdbRom> findByRomId(int romId) {
    final String _sql = "SELECT * FROM roms WHERE romID = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, romId);
    return Maybe.fromCallable(new Callable<OvgdbRom>() {
      @Override
      public OvgdbRom call() throws Exception {
        // The query runs on whichever thread subscribes, so callers choose the scheduler that
        // keeps this work off the main thread.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRomID = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfSystemID = _cursor.getColumnIndexOrThrow("systemID");
          final int _cursorIndexOfRegionID = _cursor.getColumnIndexOrThrow("regionID");
          final int _cursorIndexOfRomHashCRC = _cursor.getColumnIndexOrThrow("romHashCRC");
          final int _cursorIndexOfRomHashMD5 = _cursor.getColumnIndexOrThrow("romHashMD5");
          final int _cursorIndexOfRomHashSHA1 = _cursor.getColumnIndexOrThrow("romHashSHA1");
          final int _cursorIndexOfRomSize = _cursor.getColumnIndexOrThrow("romSize");
          final int _cursorIndexOfRomFileName = _cursor.getColumnIndexOrThrow("romFileName");
          final int _cursorIndexOfRomExtensionlessFileName = _cursor.getColumnIndexOrThrow("romExtensionlessFileName");
          final int _cursorIndexOfRomSerial = _cursor.getColumnIndexOrThrow("romSerial");
          final int _cursorIndexOfRomHeader = _cursor.getColumnIndexOrThrow("romHeader");
          final int _cursorIndexOfRomLanguage = _cursor.getColumnIndexOrThrow("romLanguage");
          final OvgdbRom _result;
          if(_cursor.moveToFirst()) {
            final int _tmpRomID;
            _tmpRomID = _cursor.getInt(_cursorIndexOfRomID);
            final int _tmpSystemID;
            _tmpSystemID = _cursor.getInt(_cursorIndexOfSystemID);
            final int _tmpRegionID;
            _tmpRegionID = _cursor.getInt(_cursorIndexOfRegionID);
            final String _tmpRomHashCRC;
            _tmpRomHashCRC = _cursor.getString(_cursorIndexOfRomHashCRC);
            final String _tmpRomHashMD5;
            _tmpRomHashMD5 = _cursor.getString(_cursorIndexOfRomHashMD5);
            final String _tmpRomHashSHA1;
            _tmpRomHashSHA1 = _cursor.getString(_cursorIndexOfRomHashSHA1);
            final int _tmpRomSize;
            _tmpRomSize = _cursor.getInt(_cursorIndexOfRomSize);
            final String _tmpRomFileName;
            _tmpRomFileName = _cursor.getString(_cursorIndexOfRomFileName);
            final String _tmpRomExtensionlessFileName;
            _tmpRomExtensionlessFileName = _cursor.getString(_cursorIndexOfRomExtensionlessFileName);
            final String _tmpRomSerial;
            _tmpRomSerial = _cursor.getString(_cursorIndexOfRomSerial);
            final String _tmpRomHeader;
            _tmpRomHeader = _cursor.getString(_cursorIndexOfRomHeader);
            final String _tmpRomLanguage;
            _tmpRomLanguage = _cursor.getString(_cursorIndexOfRomLanguage);
            _result = new OvgdbRom(_tmpRomID,_tmpSystemID,_tmpRegionID,_tmpRomHashCRC,_tmpRomHashMD5,_tmpRomHashSHA1,_tmpRomSize,_tmpRomFileName,_tmpRomExtensionlessFileName,_tmpRomSerial,_tmpRomHeader,_tmpRomLanguage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
