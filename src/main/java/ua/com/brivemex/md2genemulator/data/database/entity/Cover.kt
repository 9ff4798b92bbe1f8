/*
 * Room entity for the covers table, which stores one cover URL per ROM. The row is keyed by the
 * ROM's own rom_id, and the cascading foreign key deletes the cover when its RomInfo row is
 * deleted.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "covers",
    indices = [Index("rom_id")],
    foreignKeys = [
        ForeignKey(
            entity = RomInfo::class, parentColumns = ["rom_id"], childColumns = ["rom_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class Cover(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "rom_id")
    var id: Int,
    @ColumnInfo(name = "url")
    val url: String
) {
    /**
     * Formats the cover as a JSON-like object. For example, id 7 and url a.png give {"id":7,
     * "url":"a.png"}. The url is inserted without escaping.
     */
    override fun toString(): String {
        return String.format("{\"id\":%d, \"url\":\"%s\"}", id, url)
    }
}
