/*
 * Builds a pairing of a pattern string and a Link from JSON, passing CURRENT_PAGE to
 * getStringWithDefault as the pattern's fallback.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link

import org.json.JSONObject

class PageAction(val pattern: String, val link: Link) {
    companion object {
        /**
         * Fallback pattern used by fromJson, whose value equals the constant's own name.
         */
        const val CURRENT_PAGE = "CURRENT_PAGE"

        fun fromJson(json: JSONObject): PageAction {
            return PageAction(
                    json.getStringWithDefault("pattern", CURRENT_PAGE),
                    json.optLink("link")
            )
        }
    }

    override fun toString(): String {
        return "PageAction(pattern = '$pattern',link = $link)"
    }
}
