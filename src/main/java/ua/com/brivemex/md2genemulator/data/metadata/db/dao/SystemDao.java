/*
 * Declares one lookup of a metadata system row by its id, as a Maybe.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import io.reactivex.Maybe;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbSystem;

public interface SystemDao {
    Maybe<OvgdbSystem> findById(int id);
}
