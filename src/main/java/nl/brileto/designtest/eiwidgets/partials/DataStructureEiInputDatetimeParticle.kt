/*
 * Reads a date/time input's minimum, maximum, type and value as strings, and its step interval as
 * an int.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureEiInputDatetimeParticle(val obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val maxValue = obj.getStringWithDefault("max_value")
    val minValue = obj.getStringWithDefault("min_value")
    /**
     * Defaults to 1 when the key is absent or not numeric, so a missing key never gives a zero
     * interval.
     */
    val timeInterval: Int = obj.optInt("time_interval", 1)
    val type = obj.getStringWithDefault("type")
    val value = obj.getStringWithDefault("value")
}
