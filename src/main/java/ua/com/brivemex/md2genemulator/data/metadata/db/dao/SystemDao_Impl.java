/*
 * Fetches one row of the systems table by systemID and maps its eight columns into an OvgdbSystem,
 * running the query only when the returned Maybe is subscribed and completing empty when no row
 * matches. Three numeric columns go through isNull checks so a stored NULL reaches the entity as a
 * null Integer; the rest are read directly.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbSystem;

public final class SystemDao_Impl implements SystemDao {
  private final RoomDatabase __db;

  public SystemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Maybe<OvgdbSystem> findById(int id) {
    // There is no LIMIT, but a result with several rows still yields one system, because only the
    // row at moveToFirst is read.
    final String _sql = "SELECT * FROM systems WHERE systemID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens now, before subscription; every later subscription reruns the query with
    // this same id.
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<OvgdbSystem>() {
      @Override
      public OvgdbSystem call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSystemID = _cursor.getColumnIndexOrThrow("systemID");
          final int _cursorIndexOfSystemName = _cursor.getColumnIndexOrThrow("systemName");
          final int _cursorIndexOfSystemShortName = _cursor.getColumnIndexOrThrow("systemShortName");
          final int _cursorIndexOfSystemHeaderSize = _cursor.getColumnIndexOrThrow("systemHeaderSizeBytes");
          final int _cursorIndexOfSystemHashless = _cursor.getColumnIndexOrThrow("systemHashless");
          final int _cursorIndexOfSystemHeader = _cursor.getColumnIndexOrThrow("systemHeader");
          final int _cursorIndexOfSystemSerial = _cursor.getColumnIndexOrThrow("systemSerial");
          final int _cursorIndexOfSystemOEID = _cursor.getColumnIndexOrThrow("systemOEID");
          final OvgdbSystem _result;
          if(_cursor.moveToFirst()) {
            final int _tmpSystemID;
            _tmpSystemID = _cursor.getInt(_cursorIndexOfSystemID);
            final String _tmpSystemName;
            _tmpSystemName = _cursor.getString(_cursorIndexOfSystemName);
            final String _tmpSystemShortName;
            _tmpSystemShortName = _cursor.getString(_cursorIndexOfSystemShortName);
            final Integer _tmpSystemHeaderSize;
            // The check must come before getInt because getInt returns a primitive; the boxed
            // Integer keeps NULL apart from a stored 0, so a system with no header size yields
            // null rather than 0.
            if (_cursor.isNull(_cursorIndexOfSystemHeaderSize)) {
              _tmpSystemHeaderSize = null;
            } else {
              _tmpSystemHeaderSize = _cursor.getInt(_cursorIndexOfSystemHeaderSize);
            }
            final Integer _tmpSystemHashless;
            if (_cursor.isNull(_cursorIndexOfSystemHashless)) {
              _tmpSystemHashless = null;
            } else {
              _tmpSystemHashless = _cursor.getInt(_cursorIndexOfSystemHashless);
            }
            final Integer _tmpSystemHeader;
            if (_cursor.isNull(_cursorIndexOfSystemHeader)) {
              _tmpSystemHeader = null;
            } else {
              _tmpSystemHeader = _cursor.getInt(_cursorIndexOfSystemHeader);
            }
            final String _tmpSystemSerial;
            _tmpSystemSerial = _cursor.getString(_cursorIndexOfSystemSerial);
            final String _tmpSystemOEID;
            _tmpSystemOEID = _cursor.getString(_cursorIndexOfSystemOEID);
            _result = new OvgdbSystem(_tmpSystemID,_tmpSystemName,_tmpSystemShortName,_tmpSystemHeaderSize,_tmpSystemHashless,_tmpSystemHeader,_tmpSystemSerial,_tmpSystemOEID);
          } else {
            // No matching id gives null, which Maybe.fromCallable reports as completion without a
            // value.
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws, such as when a
          // column is missing.
          _cursor.close();
        }
      }

      // The bound statement stays held for repeated subscriptions and goes back to Room's pool
      // only when this Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
