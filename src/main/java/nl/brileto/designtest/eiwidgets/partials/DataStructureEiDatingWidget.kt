/*
 * Wraps one JSON object and copies its fields into typed properties when the object is
 * constructed, so later edits to obj do not change them. The text styles are lambdas that take a
 * Node, so they are evaluated each time a node is rendered.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiDatingWidget(val obj : JSONObject) {

    /**
     * Null when "badge" is missing or is not a JSON object, because org.json's optJSONObject
     * returns null in both cases.
     */
    val badge : DataStructureEiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val image : String = obj.getStringWithDefault("image", "")
    val imageShape : String = obj.getStringWithDefault("image_shape", "none")
    val link : Link = obj.optLink("link")
    val location : String = obj.getStringWithDefault("location", "")
    /**
     * Ignores its node argument; only the title style takes its colour from the node.
     */
    val location_style = { node : Node -> WidgetStyle(font_size = 12, text_alignment = null) }
    val subtitle : String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node : Node -> WidgetStyle(font_size = 12, text_alignment = null) }
    val title : String = obj.getStringWithDefault("title", "")
    val title_style = { node : Node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 15, font_appearance = null, text_alignment = 3) }
}
