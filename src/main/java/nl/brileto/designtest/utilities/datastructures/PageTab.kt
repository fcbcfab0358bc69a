/*
 * Reads a tab title and Link from JSON when constructed.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link

import org.json.JSONObject

class PageTab(json: JSONObject) {
    val title: String = json.getStringWithDefault("title", "Unknown tab")
    val link: Link = json.optLink("link")

    /**
     * Adds title.hashCode() to link.hash, and Int overflow wraps, so the result can be negative.
     */
    fun getHash(): Int {
        return this.title.hashCode() + this.link.hash
    }
}
