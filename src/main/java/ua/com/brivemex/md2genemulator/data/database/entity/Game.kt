package ua.com.brivemex.md2genemulator.data.database.entity

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the older games database: fileName and fileUri are null until the ROM file is on the device.
 */
@Entity(tableName = "games")
class Game(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val fileName: String?,
    val fileUri: Uri?,
    val romId: Int,
    val romUrl: String?,
    val title: String,
    val systemId: Int,
    val developer: String?,
    val coverFrontUrl: String?,
    val lastIndexedAt: Long,
    val lastPlayedAt: Long?,
    val isFavorite: Boolean
)
