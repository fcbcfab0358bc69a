/*
 * Reads a separator's top and bottom padding and its shape from JSON; org.json's optInt gives 0
 * for missing or non-numeric padding.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiSeparatorWidget (val obj: JSONObject) {

    val paddingBottom = obj.optInt("padding_bottom", 0)
    val paddingTop = obj.optInt("padding_top", 0)
    val shape = obj.getStringWithDefault("shape", "default")
}
