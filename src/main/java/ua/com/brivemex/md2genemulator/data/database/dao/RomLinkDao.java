/*
 * Stores rom links and lists every linked game. getLinkedGames inner-joins roms, so a link whose
 * id matches no rom is left out. A missing release or cover only nulls those columns.
 */
package ua.com.brivemex.md2genemulator.data.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ua.com.brivemex.md2genemulator.data.database.entity.RomLink;
import ua.com.brivemex.md2genemulator.data.database.entry.LinkedGamesEntry;

@Dao
public interface RomLinkDao {
    /**
     * A rom with two releases or two covers yields one row per combination, all with the same
     * romLinkId.
     */
    @Query("SELECT roms.hash_crc AS hashCrc, covers.url AS coverUrl, rom_links.rom_link_url AS romLinkUrl,"
            + " rom_links.rom_link_id AS romLinkId, releases.releaseTitleName AS name, releases.releaseDeveloper AS developer"
            + " FROM rom_links JOIN roms ON rom_links.rom_link_id = roms.rom_id"
            + " LEFT JOIN releases ON releases.rom_id = roms.rom_id LEFT JOIN covers ON covers.rom_id = roms.rom_id"
            + " ORDER BY rom_links.rom_link_id")
    List<LinkedGamesEntry> getLinkedGames();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RomLink romLink);

    /**
     * Clears every link; the roms, releases and covers rows stay.
     */
    @Query("DELETE FROM rom_links")
    void deleteAll();
}
