package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiInputCheckboxInfoWidget(val obj: JSONObject) {
	val onchange: Link = obj.optLink("onchange")
	val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")
	val state: Boolean = obj.optBoolean("state", false)
	val submit_name: String = obj.getStringWithDefault("submit_name", "")
	val subtitle: String = obj.getStringWithDefault("subtitle", "")
	val subtitle_style: (node:Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.subtitleColor(it), textSize = 14, textStyle = 1, font = null, maxLines = 3) }
	val title: String = obj.getStringWithDefault("title", "")
	val title_style: (node:Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.textColor(it), textSize = 18, textStyle = 1, font = null, maxLines = 3) }
	val value: Boolean = obj.optBoolean("value", false)
}
