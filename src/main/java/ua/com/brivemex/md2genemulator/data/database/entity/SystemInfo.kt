/*
 * Room entity for the systems table, holding a name and a short name per system id. RomInfo rows
 * reference this table through a cascading foreign key.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "systems"
)
data class SystemInfo(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "system_id")
    val systemID: Int,
    @ColumnInfo(name = "name")
    val systemName: String,
    @ColumnInfo(name = "short_name")
    val systemShortName: String
) {
    /**
     * RomInfo's foreign key names this constant as its parent column, so it must stay equal to the
     * system_id column name above.
     */
    companion object {
        const val SYSTEM_ID = "system_id"
    }
}
