/*
 * Parses one shape of an interactive map: colours, texts, a link, a highlight flag, a type and the
 * polygon's points. Each point is built as a coordinate object. Colours may be null, while strings
 * fall back to empty text or to "polygon" for the type.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DataStructureEiInteractiveMapShape(val obj: JSONObject) {

    val backgroundColor: AppColor? = obj.optColor("background_color")
    val borderColor: AppColor? = obj.optColor("border_color")
    val description: String = obj.getStringWithDefault("description", "")
    val highlight: Boolean = obj.optBoolean("highlight", false)
    val label: String = obj.getStringWithDefault("label", "")
    val link: Link = obj.optLink("link")
    /**
     * Points keep the order of the JSON array, one coordinate object per array element.
     */
    val polygonCoordinates: List<DataStructureEiInteractiveMapCoordinate> = obj.getJSONObjectArray("polygon_coordinates").map { DataStructureEiInteractiveMapCoordinate(it) }
    val textColor: AppColor?= obj.optColor("text_color")
    val title: String = obj.getStringWithDefault("title", "")
    val type: String = obj.getStringWithDefault("type", "polygon")
}
