package ua.com.brivemex.md2genemulator.data.metadata.db.entity

/** A row of the metadata "systems" table. */
class OvgdbSystem(
    val systemID: Int,
    val systemName: String,
    val systemShortName: String,
    val systemHeaderSizeBytes: Int?,
    val systemHashless: Int?,
    val systemHeader: Int?,
    val systemSerial: String?,
    val systemOEID: String?
)
