package ua.com.brivemex.md2genemulator.data.metadata

/** The covers list (JSON): links are pairs of rom id (as a string) and cover url. */
class CoversListObject(var version: Int, var links: List<Pair<String, String>>?) {

    fun findCoverByRomId(romId: Int): String? = links?.firstOrNull { it.first == romId.toString() }?.second
}
