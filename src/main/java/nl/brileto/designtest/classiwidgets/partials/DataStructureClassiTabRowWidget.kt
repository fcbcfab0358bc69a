/*
 * Maps each object in the "tabs" array to a tab particle and keeps the array order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray

import org.json.JSONObject

class DataStructureClassiTabRowWidget(val obj: JSONObject) {
    val tabs = obj.getJSONObjectArray("tabs").map { DataStructureClassiTabParticle(it) }
}
