/*
 * Stats particle subtype that carries an icon string, its colour and a highlight flag; highlight
 * stays false unless the JSON sets it.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor

import org.json.JSONObject

class DataStructureClassiStatsIconParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {

    val highlight = obj.optBoolean("highlight", false)
    val icon = obj.getStringWithDefault("icon", "")
    val iconColor = obj.optColor("icon_color")
}
