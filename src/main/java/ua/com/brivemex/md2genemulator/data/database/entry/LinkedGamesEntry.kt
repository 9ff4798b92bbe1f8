package ua.com.brivemex.md2genemulator.data.database.entry

import androidx.room.Ignore
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile

/**
 * A catalogue game as the lists show it; path and fileName are set once its file is on the device.
 */
class LinkedGamesEntry(
    val hashCrc: String,
    val coverUrl: String?,
    val romLinkUrl: String?,
    val romLinkId: Int?,
    val name: String?,
    val developer: String?
) {
    /**
     * Not a query column; set only after the row is built, e.g. by fromGameFile.
     */
    @Ignore
    var path: String? = null

    @Ignore
    var fileName: String? = null

    companion object {
        /**
         * A file with no catalogue link: no cover, url or link id. The file name serves as both
         * name and fileName.
         */
        @JvmStatic
        fun fromGameFile(gameFile: GameFile) =
            LinkedGamesEntry(gameFile.hashCRC, null, null, null, gameFile.name, null).apply {
                path = gameFile.filePath
                fileName = gameFile.name
            }
    }
}
