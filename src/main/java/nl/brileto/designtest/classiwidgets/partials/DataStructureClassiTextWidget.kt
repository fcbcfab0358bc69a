/*
 * Reads a text block's content, line limit, link-parsing flag and show-more label from JSON, with
 * two style functions that are evaluated per Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiTextWidget(val obj: JSONObject) {

    /**
     * Falls back to 4 lines when "max_lines" is absent or not numeric.
     */
    val maxLines = obj.optInt("max_lines", 4)
    val parseLinks = obj.optBoolean("parse_links", false)
    val showMoreText = obj.getStringWithDefault("show_more_text", "")
    val showMoreText_style: (Node) -> WidgetStyle = { n ->
        WidgetStyle(
            text_color = AppColor.baseColor(n),
            font_size = 18,
            font_appearance = 1,
            max_lines = null,
            text_alignment = 3
        )
    }
    val text = obj.getStringWithDefault("text", "")
    /**
     * Unlike the show-more style, this passes no max_lines argument, so WidgetStyle's own default
     * for that parameter applies.
     */
    val text_style: (Node) -> WidgetStyle = { n ->
        WidgetStyle(
            text_color = AppColor.textColor(n),
            font_size = 18,
            font_appearance = null,
            text_alignment = 3
        )
    }
}
