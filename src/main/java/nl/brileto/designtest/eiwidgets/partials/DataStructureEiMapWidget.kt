/*
 * Parses a map widget's JSON object into a list of marker particles, one for each object in its
 * markers array.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureEiMapWidget(val obj: JSONObject) {

    val markers: List<DataStructureEiMapMarkerParticle>

    init {

        markers = obj.getJSONObjectArray("markers").map { DataStructureEiMapMarkerParticle(it) }
    }
}
