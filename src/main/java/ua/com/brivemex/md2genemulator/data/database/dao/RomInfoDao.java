/*
 * Looks up one catalogue game by CRC and adds rom rows. The lookup starts from roms and left-joins
 * the rom link, release and cover, so a rom missing any of those still returns, with those columns
 * null. CRC matching ignores case, only the first match is taken, and no match gives null.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import ua.com.brivemex.md2genemulator.data.database.entity.RomInfo;
import ua.com.brivemex.md2genemulator.data.database.entry.LinkedGamesEntry;

@Dao
public interface RomInfoDao {
    /**
     * Column aliases match LinkedGamesEntry's constructor parameter names, which lets Room build
     * the entry from the row.
     */
    @Query("SELECT roms.hash_crc AS hashCrc, covers.url AS coverUrl, rom_links.rom_link_url AS romLinkUrl,"
            + " rom_links.rom_link_id AS romLinkId, releases.releaseTitleName AS name, releases.releaseDeveloper AS developer"
            + " FROM roms LEFT JOIN rom_links ON rom_links.rom_link_id = roms.rom_id"
            + " LEFT JOIN releases ON releases.rom_id = roms.rom_id LEFT JOIN covers ON covers.rom_id = roms.rom_id"
            + " WHERE roms.hash_crc = :crc COLLATE NOCASE LIMIT 1")
    LinkedGamesEntry getIndexedGameFromCrc(String crc);

    // IGNORE, not REPLACE: replacing a rom row would cascade-delete its covers and releases.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(RomInfo romInfo);
}
