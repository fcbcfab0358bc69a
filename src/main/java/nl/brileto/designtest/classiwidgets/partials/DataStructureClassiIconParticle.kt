/*
 * Holds one icon read from a JSON object: the icon string and the values under color and
 * background_color, all read once at construction.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiIconParticle(val obj: JSONObject) {
val backgroundColor = obj.optColor("background_color")
val color = obj.optColor("color")
val icon = obj.getStringWithDefault("icon", "")
}
