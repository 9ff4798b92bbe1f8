/*
 * Keeps the RoomDatabase it is built with; it declares no queries of its own.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import androidx.room.RoomDatabase;

public final class RegionDao_Impl implements RegionDao {
  private final RoomDatabase db;

  public RegionDao_Impl(RoomDatabase db) {
    this.db = db;
  }
}
