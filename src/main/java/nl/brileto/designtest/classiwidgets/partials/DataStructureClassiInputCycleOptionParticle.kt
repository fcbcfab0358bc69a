/*
 * Holds one option of a cycling input, read from its JSON object at construction.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiInputCycleOptionParticle(val obj: JSONObject) {

    val defaultOnly = obj.optBoolean("default_only", false)
    /**
     * Is null unless "icon" holds a JSON object.
     */
    val icon: DataStructureClassiIconParticle? = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val value = obj.getStringWithDefault("value", "")

}
