/*
 * Turns a heading JSON object with an optional icon, an image, a title and two text lines into
 * fields read at construction, each paired with a style lambda. The title uses AppColor.textColor
 * at size 18, both lines use placeholderColor at size 14, and all three text styles set max_lines
 * to null.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingWidget(val obj: JSONObject) {
/**
 * optJSONObject returns null when the key is missing or is not an object, so icon becomes null
 * instead of throwing.
 */
val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
val icon_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				font_size = 23
		)
}
val image = obj.getStringWithDefault("image", "")
val image_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				font_size = 40
		)
}
val line1 = obj.getStringWithDefault("line1", "")
val line1_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				text_color = AppColor.placeholderColor(node),
				font_appearance = 1,
				font_size = 14,
				max_lines = null,
				text_alignment = 17
		)
}
val line2 = obj.getStringWithDefault("line2", "")
val line2_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				text_color = AppColor.placeholderColor(node),
				font_appearance = 1,
				font_size = 14,
				max_lines = null,
				text_alignment = 17
		)
}
val title = obj.getStringWithDefault("title", "")
val title_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				text_color = AppColor.textColor(node),
				font_appearance = 1,
				font_size = 18,
				max_lines = null,
				text_alignment = 17
		)
}
}
