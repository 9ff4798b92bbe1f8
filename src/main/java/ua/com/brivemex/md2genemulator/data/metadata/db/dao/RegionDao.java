/*
 * An empty DAO interface reached through OvgdbDatabase.regionDao; it declares no operations.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

public interface RegionDao {
}
