package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingWidget(val obj: JSONObject) {
val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
val icon_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				fontSize = 23
		)
}
val image = obj.getStringWithDefault("image", "")
val image_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				fontSize = 40
		)
}
val line1 = obj.getStringWithDefault("line1", "")
val line1_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				color = AppColor.placeholderColor(node),
				weight = 1,
				fontSize = 14,
				lines = null,
				alignment = 17
		)
}
val line2 = obj.getStringWithDefault("line2", "")
val line2_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				color = AppColor.placeholderColor(node),
				weight = 1,
				fontSize = 14,
				lines = null,
				alignment = 17
		)
}
val title = obj.getStringWithDefault("title", "")
val title_style: (node: Node) -> WidgetStyle = { node ->
		WidgetStyle(
				color = AppColor.textColor(node),
				weight = 1,
				fontSize = 18,
				lines = null,
				alignment = 17
		)
}
}
