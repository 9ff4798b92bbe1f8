/*
 * Room entity for the game_files table, one row per hash string, holding a file path and a name.
 * No foreign key links it to other tables.
 */
package ua.com.brivemex.md2genemulator.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "game_files"
)
data class GameFile(
    @PrimaryKey
    @ColumnInfo(name = "hash")
    val hashCRC: String,
    @ColumnInfo(name = "file_path")
    val filePath: String,
    @ColumnInfo(name = "name")
    val name: String
)
