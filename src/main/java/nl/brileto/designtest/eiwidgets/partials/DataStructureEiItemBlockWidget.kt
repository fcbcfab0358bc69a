/*
 * Parses an item block widget as its list of items, turning each object of the "items" array into
 * one item particle, in order.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray

import org.json.JSONObject

class DataStructureEiItemBlockWidget(val obj: JSONObject) {

    val items: List<DataStructureEiItemBlockParticle> = obj.getJSONObjectArray("items").map { DataStructureEiItemBlockParticle(it) }
}
