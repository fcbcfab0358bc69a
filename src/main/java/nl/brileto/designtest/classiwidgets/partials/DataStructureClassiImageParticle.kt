/*
 * Holds one image entry from JSON, with its image string and link, both read once at construction.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiImageParticle(val obj: JSONObject) {
val image = obj.getStringWithDefault("image", "")
val link = obj.optLink("link")
}
