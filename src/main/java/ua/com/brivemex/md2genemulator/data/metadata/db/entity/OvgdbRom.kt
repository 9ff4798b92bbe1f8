package ua.com.brivemex.md2genemulator.data.metadata.db.entity

/** A row of the metadata "roms" table. */
class OvgdbRom(
    val romID: Int,
    val systemID: Int,
    val regionID: Int,
    val romHashCRC: String,
    val romHashMD5: String,
    val romHashSHA1: String,
    val romSize: Int,
    val romFileName: String,
    val romExtensionlessFileName: String,
    val romSerial: String?,
    val romHeader: String?,
    val romLanguage: String?
)
