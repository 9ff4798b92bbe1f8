package ua.com.brivemex.md2genemulator.data.metadata.remote_game.entity

/** The games list (JSON): a version and the catalogue games. */
class GamesListObject(var version: Int, var games: List<RemoteGame>?)
