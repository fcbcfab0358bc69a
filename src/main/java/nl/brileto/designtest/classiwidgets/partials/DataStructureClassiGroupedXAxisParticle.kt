/*
 * Reads the group labels and title of a grouped chart's x axis from its JSON object; the title is
 * given an empty-string default.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiGroupedXAxisParticle(val obj: JSONObject) {
    val groups = obj.getStringArray("groups")
    val title = obj.getStringWithDefault("title", "")
}
