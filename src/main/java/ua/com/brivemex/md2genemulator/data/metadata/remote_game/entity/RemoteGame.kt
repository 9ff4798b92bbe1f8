package ua.com.brivemex.md2genemulator.data.metadata.remote_game.entity

/** A games list entry: the rom id in the metadata database and the ROM url (relative to the resource server). */
class RemoteGame(val romId: Int, val romUrl: String)
