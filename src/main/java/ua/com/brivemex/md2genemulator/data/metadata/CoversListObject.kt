package ua.com.brivemex.md2genemulator.data.metadata

import ua.com.brivemex.build.BuildHelper
import java.net.URI

/**
 * The covers list (JSON): links are pairs of rom id (as a string) and cover url; a relative url resolves
 * against the resource server, as ROM urls do.
 */
class CoversListObject(var version: Int, var links: List<Pair<String, String>>?) {

    /**
     * Rom ids are compared as strings, and the first match wins. Null links or no match give null.
     * With romId 12 and the pair ("12", "covers/12.png"), the url resolves next to res_info.json.
     */
    fun findCoverByRomId(romId: Int): String? = links?.firstOrNull { it.first == romId.toString() }?.second
        ?.let { URI.create(BuildHelper.DEFAULT_RES_INFO_URL).resolve(it).toString() }
}
