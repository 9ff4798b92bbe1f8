/*
 * Maps OvgdbRelease objects to and from rows of the releases table through Room. The constructor
 * builds one update adapter that binds all fifteen columns plus the key, and update runs it inside
 * a transaction. Each reader binds its int argument into a pooled query when called, runs the
 * query only when subscribed, and turns the first row, if any, into an OvgdbRelease.
 * getReleaseById and findByRomId give one-shot Maybe results, while findFlowableByRomId reruns its
 * query whenever the releases table changes. Each pooled query goes back to the pool only from its
 * callable's finalize.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRelease;

public final class ReleaseDao_Impl implements ReleaseDao {
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused by every update call, so the UPDATE text and its
   * binding order live in one place.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOvgdbRelease;

  public ReleaseDao_Impl(RoomDatabase db) {
    this.db = db;
    // The adapter holds the SQL text and the binding, and EntityDeletionOrUpdateAdapter prepares
    // the statement and calls bind before it executes.
    this.__updateAdapterOfOvgdbRelease = new EntityDeletionOrUpdateAdapter<OvgdbRelease>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and undo its changes, which
        // reaches the caller as an exception from handle; a releaseID with no matching row changes
        // nothing and raises no error.
        return "UPDATE OR ABORT `releases` SET `releaseID` = ?,`romID` = ?,`releaseTitleName` = ?,`regionLocalizedID` = ?,`releaseCoverFront` = ?,`releaseCoverBack` = ?,`releaseCoverCart` = ?,`releaseCoverDisc` = ?,`releaseDescription` = ?,`releaseDeveloper` = ?,`releasePublisher` = ?,`releaseGenre` = ?,`releaseDate` = ?,`releaseReferenceURL` = ?,`releaseReferenceImageURL` = ? WHERE `releaseID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OvgdbRelease value) {
        // Placeholders 1 to 15 follow the SET list in order and 16 is the WHERE key, so the id is
        // bound twice: the same id picks the row and rewrites its key column with its own value.
        // Int getters are widened to long by bindLong.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRomId());
        // Each String column is checked first because bindString does not accept null, and
        // bindNull stores SQL NULL instead; the int columns, such as the rom and region ids, need
        // no check.
        if (value.getTitleName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitleName());
        }
        stmt.bindLong(4, value.getRegionLocalizedId());
        if (value.getCoverFront() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverFront());
        }
        if (value.getCoverBack() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCoverBack());
        }
        if (value.getCoverCart() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCoverCart());
        }
        if (value.getCoverDisc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCoverDisc());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        if (value.getDeveloper() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeveloper());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPublisher());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGenre());
        }
        if (value.getDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDate());
        }
        if (value.getReferenceURL() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReferenceURL());
        }
        if (value.getReferenceImageURL() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getReferenceImageURL());
        }
        // Must be the same id as position 1; if the two differed, the row found by this key would
        // be given the other id.
        stmt.bindLong(16, value.getId());
      }
    };
  }

  @Override
  public void update(OvgdbRelease ovgdbRelease) {
    // If handle throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the change back before the exception reaches the caller; all of it runs on the calling
    // thread.
    db.beginTransaction();
    try {
      // Binds the entity through bind above and executes the UPDATE once.
      __updateAdapterOfOvgdbRelease.handle(ovgdbRelease);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Maybe<OvgdbRelease> getReleaseById(int id) {
    final String _sql = "SELECT * FROM releases WHERE releaseID = ?";
    // Takes a statement from Room's shared pool sized for one argument and binds the id right
    // away, so the value is fixed when getReleaseById is called, not when the Maybe is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Nothing runs until subscription; each subscriber runs the query again, and a null result
    // makes the Maybe complete without a value instead of failing.
    return Maybe.fromCallable(new Callable<OvgdbRelease>() {
      @Override
      public OvgdbRelease call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up by name because SELECT * gives no fixed column order; a
          // missing column makes getColumnIndexOrThrow throw IllegalArgumentException, which
          // reaches the subscriber as an error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("releaseID");
          final int _cursorIndexOfRomId = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfTitleName = _cursor.getColumnIndexOrThrow("releaseTitleName");
          final int _cursorIndexOfRegionLocalizedId = _cursor.getColumnIndexOrThrow("regionLocalizedID");
          final int _cursorIndexOfCoverFront = _cursor.getColumnIndexOrThrow("releaseCoverFront");
          final int _cursorIndexOfCoverBack = _cursor.getColumnIndexOrThrow("releaseCoverBack");
          final int _cursorIndexOfCoverCart = _cursor.getColumnIndexOrThrow("releaseCoverCart");
          final int _cursorIndexOfCoverDisc = _cursor.getColumnIndexOrThrow("releaseCoverDisc");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("releaseDescription");
          final int _cursorIndexOfDeveloper = _cursor.getColumnIndexOrThrow("releaseDeveloper");
          final int _cursorIndexOfPublisher = _cursor.getColumnIndexOrThrow("releasePublisher");
          final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("releaseGenre");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("releaseDate");
          final int _cursorIndexOfReferenceURL = _cursor.getColumnIndexOrThrow("releaseReferenceURL");
          final int _cursorIndexOfReferenceImageURL = _cursor.getColumnIndexOrThrow("releaseReferenceImageURL");
          final OvgdbRelease _result;
          // Only the first row is read. For example, an id with no row leaves the cursor empty, so
          // the result is null here and an empty Maybe downstream.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final String _tmpTitleName;
            // getString gives null for SQL NULL, matching the null checks in bind, so a null title
            // written by update reads back as null.
            _tmpTitleName = _cursor.getString(_cursorIndexOfTitleName);
            final int _tmpRegionLocalizedId;
            _tmpRegionLocalizedId = _cursor.getInt(_cursorIndexOfRegionLocalizedId);
            final String _tmpCoverFront;
            _tmpCoverFront = _cursor.getString(_cursorIndexOfCoverFront);
            final String _tmpCoverBack;
            _tmpCoverBack = _cursor.getString(_cursorIndexOfCoverBack);
            final String _tmpCoverCart;
            _tmpCoverCart = _cursor.getString(_cursorIndexOfCoverCart);
            final String _tmpCoverDisc;
            _tmpCoverDisc = _cursor.getString(_cursorIndexOfCoverDisc);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDeveloper;
            _tmpDeveloper = _cursor.getString(_cursorIndexOfDeveloper);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpReferenceURL;
            _tmpReferenceURL = _cursor.getString(_cursorIndexOfReferenceURL);
            final String _tmpReferenceImageURL;
            _tmpReferenceImageURL = _cursor.getString(_cursorIndexOfReferenceImageURL);
            // Arguments must stay in the constructor's order; all but the three ints are Strings,
            // so two swapped Strings would still compile and quietly mix up fields.
            _result = new OvgdbRelease(_tmpId,_tmpRomId,_tmpTitleName,_tmpRegionLocalizedId,_tmpCoverFront,_tmpCoverBack,_tmpCoverCart,_tmpCoverDisc,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpGenre,_tmpDate,_tmpReferenceURL,_tmpReferenceImageURL);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally so that a throw while mapping still frees the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is shared by every run of call, so it cannot be released after one run; it
        // goes back to the pool only when this callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<OvgdbRelease> findFlowableByRomId(int romId) {
    // Same SQL as findByRomId; only how often it runs differs.
    final String _sql = "SELECT * FROM releases WHERE romID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, romId);
    // RxRoom watches the releases table and reruns call when Room reports that the table changed,
    // including writes made by update, so subscribers see the current first match after each
    // change.
    return RxRoom.createFlowable(db, new String[]{"releases"}, new Callable<OvgdbRelease>() {
      @Override
      public OvgdbRelease call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("releaseID");
          final int _cursorIndexOfRomId = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfTitleName = _cursor.getColumnIndexOrThrow("releaseTitleName");
          final int _cursorIndexOfRegionLocalizedId = _cursor.getColumnIndexOrThrow("regionLocalizedID");
          final int _cursorIndexOfCoverFront = _cursor.getColumnIndexOrThrow("releaseCoverFront");
          final int _cursorIndexOfCoverBack = _cursor.getColumnIndexOrThrow("releaseCoverBack");
          final int _cursorIndexOfCoverCart = _cursor.getColumnIndexOrThrow("releaseCoverCart");
          final int _cursorIndexOfCoverDisc = _cursor.getColumnIndexOrThrow("releaseCoverDisc");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("releaseDescription");
          final int _cursorIndexOfDeveloper = _cursor.getColumnIndexOrThrow("releaseDeveloper");
          final int _cursorIndexOfPublisher = _cursor.getColumnIndexOrThrow("releasePublisher");
          final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("releaseGenre");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("releaseDate");
          final int _cursorIndexOfReferenceURL = _cursor.getColumnIndexOrThrow("releaseReferenceURL");
          final int _cursorIndexOfReferenceImageURL = _cursor.getColumnIndexOrThrow("releaseReferenceImageURL");
          final OvgdbRelease _result;
          // If several releases share a romId, the query has no ORDER BY, so which one is picked
          // rests on SQLite's scan order.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final String _tmpTitleName;
            _tmpTitleName = _cursor.getString(_cursorIndexOfTitleName);
            final int _tmpRegionLocalizedId;
            _tmpRegionLocalizedId = _cursor.getInt(_cursorIndexOfRegionLocalizedId);
            final String _tmpCoverFront;
            _tmpCoverFront = _cursor.getString(_cursorIndexOfCoverFront);
            final String _tmpCoverBack;
            _tmpCoverBack = _cursor.getString(_cursorIndexOfCoverBack);
            final String _tmpCoverCart;
            _tmpCoverCart = _cursor.getString(_cursorIndexOfCoverCart);
            final String _tmpCoverDisc;
            _tmpCoverDisc = _cursor.getString(_cursorIndexOfCoverDisc);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDeveloper;
            _tmpDeveloper = _cursor.getString(_cursorIndexOfDeveloper);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpReferenceURL;
            _tmpReferenceURL = _cursor.getString(_cursorIndexOfReferenceURL);
            final String _tmpReferenceImageURL;
            _tmpReferenceImageURL = _cursor.getString(_cursorIndexOfReferenceImageURL);
            _result = new OvgdbRelease(_tmpId,_tmpRomId,_tmpTitleName,_tmpRegionLocalizedId,_tmpCoverFront,_tmpCoverBack,_tmpCoverCart,_tmpCoverDisc,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpGenre,_tmpDate,_tmpReferenceURL,_tmpReferenceImageURL);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed on every rerun as well, since each table change opens a new cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when RxRoom drops this callable, because the statement must survive every
        // rerun the table changes cause.
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<OvgdbRelease> findByRomId(int romId) {
    // The one-shot form of findFlowableByRomId: the same query, run once per subscription, with no
    // watching of the table.
    final String _sql = "SELECT * FROM releases WHERE romID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, romId);
    return Maybe.fromCallable(new Callable<OvgdbRelease>() {
      @Override
      public OvgdbRelease call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("releaseID");
          final int _cursorIndexOfRomId = _cursor.getColumnIndexOrThrow("romID");
          final int _cursorIndexOfTitleName = _cursor.getColumnIndexOrThrow("releaseTitleName");
          final int _cursorIndexOfRegionLocalizedId = _cursor.getColumnIndexOrThrow("regionLocalizedID");
          final int _cursorIndexOfCoverFront = _cursor.getColumnIndexOrThrow("releaseCoverFront");
          final int _cursorIndexOfCoverBack = _cursor.getColumnIndexOrThrow("releaseCoverBack");
          final int _cursorIndexOfCoverCart = _cursor.getColumnIndexOrThrow("releaseCoverCart");
          final int _cursorIndexOfCoverDisc = _cursor.getColumnIndexOrThrow("releaseCoverDisc");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("releaseDescription");
          final int _cursorIndexOfDeveloper = _cursor.getColumnIndexOrThrow("releaseDeveloper");
          final int _cursorIndexOfPublisher = _cursor.getColumnIndexOrThrow("releasePublisher");
          final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("releaseGenre");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("releaseDate");
          final int _cursorIndexOfReferenceURL = _cursor.getColumnIndexOrThrow("releaseReferenceURL");
          final int _cursorIndexOfReferenceImageURL = _cursor.getColumnIndexOrThrow("releaseReferenceImageURL");
          final OvgdbRelease _result;
          // Takes the first match only, as in findFlowableByRomId; no match completes the Maybe
          // empty.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpRomId;
            _tmpRomId = _cursor.getInt(_cursorIndexOfRomId);
            final String _tmpTitleName;
            _tmpTitleName = _cursor.getString(_cursorIndexOfTitleName);
            final int _tmpRegionLocalizedId;
            _tmpRegionLocalizedId = _cursor.getInt(_cursorIndexOfRegionLocalizedId);
            final String _tmpCoverFront;
            _tmpCoverFront = _cursor.getString(_cursorIndexOfCoverFront);
            final String _tmpCoverBack;
            _tmpCoverBack = _cursor.getString(_cursorIndexOfCoverBack);
            final String _tmpCoverCart;
            _tmpCoverCart = _cursor.getString(_cursorIndexOfCoverCart);
            final String _tmpCoverDisc;
            _tmpCoverDisc = _cursor.getString(_cursorIndexOfCoverDisc);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDeveloper;
            _tmpDeveloper = _cursor.getString(_cursorIndexOfDeveloper);
            final String _tmpPublisher;
            _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpReferenceURL;
            _tmpReferenceURL = _cursor.getString(_cursorIndexOfReferenceURL);
            final String _tmpReferenceImageURL;
            _tmpReferenceImageURL = _cursor.getString(_cursorIndexOfReferenceImageURL);
            _result = new OvgdbRelease(_tmpId,_tmpRomId,_tmpTitleName,_tmpRegionLocalizedId,_tmpCoverFront,_tmpCoverBack,_tmpCoverCart,_tmpCoverDisc,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpGenre,_tmpDate,_tmpReferenceURL,_tmpReferenceImageURL);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally, as in the other readers.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once this callable can no longer be subscribed again.
        _statement.release();
      }
    });
  }
}
