/*
 * Room entity for the releases table. It holds developer and title names, either of which may be
 * null, for a ROM. Deleting the parent RomInfo row also deletes its releases.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "releases",
    indices = [Index("rom_id")],
    foreignKeys = [
        ForeignKey(
            entity = RomInfo::class, parentColumns = ["rom_id"], childColumns = ["rom_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class Release(
    @PrimaryKey
    val releaseID: Int,
    val releaseDeveloper: String?,
    val releaseTitleName: String?,
    @ColumnInfo(name = "rom_id")
    val romID: Int
)
