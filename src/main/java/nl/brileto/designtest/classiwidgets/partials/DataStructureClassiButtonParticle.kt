/*
 * Reads one cloud button's icon, title and link from its JSON object at construction, passing
 * empty strings as defaults for both text fields.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiButtonParticle (val obj: JSONObject) {

    val icon: String = obj.getStringWithDefault("icon", "")
    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")
}
