/*
 * Parses an interactive map widget: a button title, an optional centre point, the shapes, a url
 * and a zoom level. A missing "center" object leaves center null rather than a 0,0 point, while a
 * missing zoom reads as 0.0.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureEiInternactiveMapWidget(val obj: JSONObject) {

    val buttonTitle: String = obj.getStringWithDefault("button_title", "")
    val center: DataStructureEiInteractiveMapCoordinate? = obj.optJSONObject("center")?.let { DataStructureEiInteractiveMapCoordinate(it) }
    val shapes: List<DataStructureEiInteractiveMapShape> = obj.getJSONObjectArray("shapes").map { DataStructureEiInteractiveMapShape(it) }
    val url: String = obj.getStringWithDefault("url", "")
    val zoom: Double = obj.optDouble("zoom", 0.0)
}
