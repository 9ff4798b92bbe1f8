/*
 * Declares access to metadata release rows: an update, a lookup by release id, and lookups by rom
 * id as a Maybe or a Flowable.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRelease;

public interface ReleaseDao {
    void update(OvgdbRelease ovgdbRelease);

    Maybe<OvgdbRelease> getReleaseById(int id);

    Flowable<OvgdbRelease> findFlowableByRomId(int romId);

    Maybe<OvgdbRelease> findByRomId(int romId);
}
