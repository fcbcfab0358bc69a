package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiKeyValueWidget(val obj: JSONObject) {
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val icon_style: (Node) -> WidgetStyle = { WidgetStyle(fontSize = 40) }
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { WidgetStyle(fontSize = 40) }
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.textColor(it), fontSize = 18, lines = 1, font = null, priority=3) }
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.subtitleColor(it), fontSize = 14, lines = 1, font = null, priority=3) }
    val value: String = obj.getStringWithDefault("value", "")
    val value_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.textColor(it), fontSize = 18, lines = 2, font = null, priority=3) }
    val link: Link = obj.optLink("link")
    val hasChevron: Boolean = obj.optBoolean("has_chevron", false)
}
