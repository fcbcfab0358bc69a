/*
 * Extends the base input particle with text-specific settings: format, keyboard type, placeholder
 * and starting value, read once from the same JSON object.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiInputTextParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {

    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val value = obj.getStringWithDefault("value", "")
}
