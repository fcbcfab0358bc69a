/*
 * Parses one map marker: title, description, link and position. A missing or non-numeric latitude
 * or longitude reads as 0.0, so a marker without a position still gets a point at 0,0.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link

import org.json.JSONObject

class DataStructureEiMapMarkerParticle(val obj: JSONObject) {

    val description: String = obj.getStringWithDefault("description", "")
    val latitude: Double= obj.optDouble("latitude", 0.0)
    val link: Link = obj.optLink("link")
    val longitude: Double= obj.optDouble("longitude", 0.0)
    val title: String = obj.getStringWithDefault("title", "")
}
