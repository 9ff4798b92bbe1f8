package ua.com.brivemex.md2genemulator.data.metadata.db.entity

/** A row of the metadata "regions" table. */
class OvgdbRegion(val regionID: Int, val regionName: String)
