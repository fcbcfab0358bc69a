/*
 * Maps a text widget's JSON object to text, line limit, link flag, show-more label, theme and two
 * text styles.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiTextWidget(val obj: JSONObject) {
    /**
     * Falls back to 4 when the key is missing or not numeric; parseLinks falls back to false when
     * its key is missing.
     */
    val maxLines = obj.optInt("max_lines", 4)
    val parseLinks = obj.optBoolean("parse_links", false)
    val showMoreText = obj.getStringWithDefault("show_more_text", "")
    /**
     * Sets only max_lines, ignoring the node.
     */
    val showMoreText_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(max_lines = 1)
    }
    val text = obj.getStringWithDefault("text", "")
    val text_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), font_size = 15, font_appearance = null, text_alignment = 3)
    }
    val theme = obj.getStringWithDefault("theme", "default")
}
