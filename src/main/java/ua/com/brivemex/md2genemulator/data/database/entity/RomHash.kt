/*
 * Room entity for the hash_rom table, mapping a hash string to a rom_id. It has no foreign key.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "hash_rom"
)
data class RomHash(
    @PrimaryKey(autoGenerate = false)
    val hash: String,
    @ColumnInfo(name = "rom_id")
    val romId: Int
) {
    override fun toString(): String {
        // Uses the same keys as the RomInfo text, but systemID is always printed as 25.
        return String.format("{\"romHashCRC\":\"%s\", \"romID\":%d,\"systemID\":%d}", hash, romId, 25)
    }
}
