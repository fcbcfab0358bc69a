/*
 * Holds a checkbox input's checked state, which is false when "value" is missing or not a boolean.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiInputCheckboxParticle(val obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val value = obj.optBoolean("value", false)
}
