package ua.com.brivemex.md2genemulator.data.storage

import android.content.Context
import android.net.Uri
import ua.com.brivemex.md2genemulator.data.metadata.OvgdbMetadataProvider
import java.io.File
import java.util.zip.CRC32

/**
 * This class does not use context, but RepositoryModule still passes it.
 */
class LocalStorageProvider(@Suppress("UNUSED_PARAMETER") context: Context, val metadataProvider: OvgdbMetadataProvider) {

    /** File uri strings of the regular files in [dir]; empty when the folder is absent. */
    fun getUris(dir: File): MutableSet<String> =
        dir.listFiles()?.filter { it.isFile }?.mapTo(HashSet()) { Uri.fromFile(it).toString() } ?: HashSet()

    companion object {
        // Creates filesDir/roms on each call if it is absent. The mkdirs result is not checked.
        fun getDefaultDownloadsDir(context: Context): File = File(context.filesDir, "roms").apply { mkdirs() }

        /** CRC32 of the file as 8 uppercase hex digits, e.g. "0A1B2C3D". */
        fun crc32(file: File): String {
            val crc = CRC32()
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    crc.update(buffer, 0, read)
                }
            }
            // crc.value is in 0..0xFFFFFFFF and %08X pads it to eight digits, e.g. 0x1F gives
            // "0000001F". An empty file gives "00000000".
            return String.format("%08X", crc.value)
        }
    }
}
