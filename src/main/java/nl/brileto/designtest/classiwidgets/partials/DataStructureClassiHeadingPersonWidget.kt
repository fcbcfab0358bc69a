/*
 * Turns a person-heading JSON object into fields that are read once at construction, and pairs
 * each field with a style lambda. Each style call builds a new WidgetStyle. The icon and image
 * styles ignore the node, while the subtitle and title styles take their text color from AppColor
 * for that node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingPersonWidget(val obj: JSONObject) {
/**
 * Each entry of the icons array becomes its own DataStructureClassiIconParticle, in the array's
 * order.
 */
val icons =
		obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
val icons_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				font_size = 20
		)
}
val image = obj.getStringWithDefault("image", "")
val image_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				font_size = 60
		)
}
val link = obj.optLink("link")
val subtitle = obj.getStringWithDefault("subtitle", "")
val subtitle_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				text_color = AppColor.placeholderColor(node),
				font_appearance = 1,
				font_size = 18,
				text_alignment = 3
		)
}
val title = obj.getStringWithDefault("title", "")
val title_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				text_color = AppColor.textColor(node),
				font_appearance = 1,
				font_size = 26,
				text_alignment = 3
		)
}
}
