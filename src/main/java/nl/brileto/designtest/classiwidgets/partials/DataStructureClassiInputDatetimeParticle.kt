/*
 * Reads the datetime fields of an input from its JSON object. The same object is also passed to
 * the input particle superclass, whose constructor runs before this init block.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiInputDatetimeParticle( val obj : JSONObject): DataStructureClassiInputParticle(obj) {
    val maxValue: String
    val minValue: String
    val timeInterval: Int
    val type: String
    val value: String

    init {
        maxValue = obj.getStringWithDefault("max_value", "")
        minValue = obj.getStringWithDefault("min_value", "")
        // Is 1 when the key is missing or not numeric.
        timeInterval = obj.optInt("time_interval", 1)
        type = obj.getStringWithDefault("type", "")
        value = obj.getStringWithDefault("value", "")
    }

}
