package ua.com.brivemex.md2genemulator.data.metadata.db.entity

/** A row of the metadata "releases" table. */
class OvgdbRelease(
    val id: Int,
    val romId: Int,
    val titleName: String?,
    val regionLocalizedId: Int,
    val coverFront: String?,
    val coverBack: String?,
    val coverCart: String?,
    val coverDisc: String?,
    val description: String?,
    val developer: String?,
    val publisher: String?,
    val genre: String?,
    val date: String?,
    val referenceURL: String?,
    val referenceImageURL: String?
)
