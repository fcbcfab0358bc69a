/*
 * Parses a JSON object into an interval widget's from, to and title texts and an optional icon.
 * Each part has a style lambda that callers invoke with a Node to get its WidgetStyle.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoIntervalWidget(val obj: JSONObject) {
    val fromText = obj.getStringWithDefault("from_text", "")
    val toText = obj.getStringWithDefault("to_text", "")
    val title = obj.getStringWithDefault("title", "")
    /**
     * optJSONObject yields null when "icon" is missing or not an object, so icon is then null and
     * no particle is built.
     */
    val icon = obj.optJSONObject("icon")?.run {
        DataStructureClassiIconParticle(this)
    }
    /**
     * Because this is a lambda, the text colour comes from the given Node on each call, while size
     * 18, appearance 1 and three lines stay fixed. toText_style is the same, and title_style
     * differs only by size 20.
     */
    val fromText_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            font_appearance = 1,
            text_alignment = null,
            max_lines = 3
        )
    }
    val title_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 20,
            font_appearance = 1,
            text_alignment = null,
            max_lines = 3
        )
    }
    val toText_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            font_appearance = 1,
            text_alignment = null,
            max_lines = 3
        )
    }
    /**
     * The node is ignored, and every field except font_size keeps WidgetStyle's defaults.
     */
    val icon_style = { node: Node ->
        WidgetStyle(
            font_size = 20
        )
    }
}
