/*
 * Holds the fields of a scan widget, each read from a JSON object once at construction. The title
 * style is a function, so its colour is worked out from the given Node each time it is called.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiScanWidget(val obj: JSONObject) {
    /**
     * Null when "icon" is absent or is not a JSON object; otherwise that object becomes an icon
     * particle.
     */
    val icon = obj.optJSONObject("icon")?.run { DataStructureClassiIconParticle(this) }
    val link = obj.optLink("link")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { n -> WidgetStyle(text_color = AppColor.textColor(n), font_size = 20, font_appearance = 1, max_lines = null, text_alignment = 17) }
}
