/*
 * Maps games-list entries and ROM files to Game rows using the metadata database. An entry is
 * found by rom id and a file by the CRC-32 of its contents. A hit becomes a Game whose id equals
 * the rom id, with title, developer and front cover from the rom's release. Lookups block inside
 * map, so they run on the thread the upstream emits on. A miss emits an empty Optional instead of
 * ending the stream.
 */
package ua.com.brivemex.md2genemulator.data.metadata

import android.net.Uri
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.ObservableTransformer
import ua.com.brivemex.md2genemulator.data.database.entity.Game
import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbManager
import ua.com.brivemex.md2genemulator.data.metadata.db.entity.OvgdbRom
import ua.com.brivemex.md2genemulator.data.metadata.remote_game.entity.RemoteGame
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider
import java.io.File

/**
 * Turns games list entries and ROM files into Game rows keyed by their rom id, with title and developer
 * from the metadata database.
 */
class OvgdbMetadataProvider(val ovgdbManager: OvgdbManager) {

    /**
     * The entry's romUrl is kept and the file fields stay null; time becomes lastIndexedAt.
     */
    fun remoteGamesTransformer(time: Long) = ObservableTransformer<RemoteGame, Optional<Game>> { upstream ->
        upstream.map { remote ->
            ovgdbManager.ovgdbDatabase.romDao().findByRomId(remote.romId).blockingGet()
                ?.let { toGame(it, remote.romUrl, null, null, time) }.toOptional()
        }
    }

    /**
     * The file's name and file Uri are kept and romUrl stays null. The whole file is read to
     * compute the CRC.
     */
    fun storageFilesTransformer(time: Long) = ObservableTransformer<File, Optional<Game>> { upstream ->
        upstream.map { file ->
            ovgdbManager.ovgdbDatabase.romDao().findByCRC(LocalStorageProvider.crc32(file)).blockingGet()
                ?.let { toGame(it, null, file.name, Uri.fromFile(file), time) }.toOptional()
        }
    }

    /**
     * blockingGet gives null for an empty Maybe. With no release, the title falls back to
     * romExtensionlessFileName and developer and cover are null; the same fallback applies when
     * the release has no titleName.
     */
    private fun toGame(rom: OvgdbRom, romUrl: String?, fileName: String?, fileUri: Uri?, time: Long): Game {
        val release = ovgdbManager.ovgdbDatabase.releaseDao().findByRomId(rom.romID).blockingGet()
        return Game(
            rom.romID, fileName, fileUri, rom.romID, romUrl, release?.titleName ?: rom.romExtensionlessFileName,
            rom.systemID, release?.developer, release?.coverFront, time, null, false
        )
    }
}
