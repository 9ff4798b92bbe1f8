/*
 * Room entity for the roms table, one row per rom_id, holding its CRC hash string and system id.
 * The system_id column is indexed and references systems, so deleting a system deletes its ROMs,
 * and through their keys also their covers and releases.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "roms",
    indices = [Index("system_id")],
    foreignKeys = [
        ForeignKey(
            entity = SystemInfo::class, parentColumns = [SystemInfo.SYSTEM_ID], childColumns = ["system_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class RomInfo(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "rom_id")
    val romID: Int,
    @ColumnInfo(name = "hash_crc")
    var romHashCRC: String,
    @ColumnInfo(name = "system_id")
    val systemID: Int
) {
    override fun toString(): String {
        // For example, rom 3 with hash AB12 on system 5 gives {"romHashCRC":"AB12",
        // "romID":3,"systemID":5}.
        return String.format("{\"romHashCRC\":\"%s\", \"romID\":%d,\"systemID\":%d}", romHashCRC, romID, systemID)
    }
}
