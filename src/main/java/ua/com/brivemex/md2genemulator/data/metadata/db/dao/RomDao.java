/*
 * Declares lookups of metadata rom rows by file name, CRC or rom id, each as a Maybe, and
 * findByAll returning a plain list.
 */
package ua.com.brivemex.md2genemulator.data.metadata.db.dao;

import io.reactivex.Maybe;

import java.util.List;

import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRom;

public interface RomDao {
    Maybe<OvgdbRom> findByFileName(String fileName);

    Maybe<OvgdbRom> findByCRC(String crc);

    List<OvgdbRom> findByAll();

    Maybe<OvgdbRom> findByRomId(int romId);
}
