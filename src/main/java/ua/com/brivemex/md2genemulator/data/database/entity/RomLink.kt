/*
 * Room entity for the rom_links table, one URL per caller-supplied id. The table and column names
 * are kept in constants so that other code can reuse the exact names.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = RomLink.ROM_LINK_TABLE
)
data class RomLink(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = ROM_LINK_ID)
    val id: Int,
    @ColumnInfo(name = ROM_LINK_URL)
    val rom_url: String
) {
    companion object {
        const val ROM_LINK_ID = "rom_link_id"
        const val ROM_LINK_URL = "rom_link_url"
        const val ROM_LINK_TABLE = "rom_links"
    }
}
