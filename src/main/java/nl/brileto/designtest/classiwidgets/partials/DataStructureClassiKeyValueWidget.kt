/*
 * Reads one JSON object once, at construction, into fixed fields for a key-value row. A missing
 * string key becomes an empty string, and a missing chevron flag becomes false. Title, subtitle,
 * value, icon and image each have a style lambda that takes a Node. Text colors are resolved
 * through AppColor only when a style is requested for a given node, while the sizes and line
 * limits stay constant.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiKeyValueWidget(val obj: JSONObject) {
    /**
     * This is null when "icon" is absent or is not a JSON object, so callers must handle a missing
     * icon.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    /**
     * Icon and image styles set only a font size of 40 and pick no color.
     */
    val icon_style: (Node) -> WidgetStyle = { WidgetStyle(font_size = 40) }
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { WidgetStyle(font_size = 40) }
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.textColor(it), font_size = 18, max_lines = 1, font_appearance = null, text_alignment=3) }
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment=3) }
    val value: String = obj.getStringWithDefault("value", "")
    /**
     * Value may wrap to two lines, while title and subtitle are cut to one.
     */
    val value_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.textColor(it), font_size = 18, max_lines = 2, font_appearance = null, text_alignment=3) }
    val link: Link = obj.optLink("link")
    /**
     * optBoolean falls back to false when the key is missing.
     */
    val hasChevron: Boolean = obj.optBoolean("has_chevron", false)
}
