/*
 * Reads a badge's background and text colours through optColor, and its icon and title strings,
 * which default to empty when missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor

class DataStructureClassiBadgeParticle(obj: JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val icon = obj.getStringWithDefault("icon", "")
    val textColor = obj.optColor("text_color")
    val title = obj.getStringWithDefault("title", "")
}
