/*
 * Reads a text input particle's format name, format type, keyboard type, placeholder and value
 * from JSON, on top of what the parent particle reads. Each string falls back to a fixed default.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureEiInputTextParticle(val obj: JSONObject): DataStructureEiInputParticle(obj) {

    val formatName: String = obj.getStringWithDefault("format_name", "text")
    val formatType: String = obj.getStringWithDefault("format_type", "text")
    val keyboardType: String = obj.getStringWithDefault("keyboard_type", "text")
    val placeholder: String = obj.getStringWithDefault("placeholder", "")
    val value: String = obj.getStringWithDefault("value", "")
}
