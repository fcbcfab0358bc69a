/*
 * Adds a checkbox boolean read from the "value" key, false when absent.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiInputCheckboxParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {
	val value: Boolean = obj.optBoolean("value", false)
}
