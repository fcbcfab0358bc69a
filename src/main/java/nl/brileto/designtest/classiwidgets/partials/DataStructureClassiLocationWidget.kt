package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiLocationWidget(val obj: JSONObject) {
    val header: String = obj.getStringWithDefault("header", "")
    val header_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.subtitleColor(it), fontSize = 14, lines = 1, font = null, priority=3) }
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { WidgetStyle(fontSize = 40) }
    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.placeholderColor(it), fontSize = 18, lines = 1, font = null, priority=3) }
    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.textColor(it), fontSize = 14, lines = 1, font = null, priority=3) }
    val link: Link = obj.optLink("link")
    val location: String = obj.getStringWithDefault("location", "")
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { WidgetStyle(textColor = AppColor.textColor(it), fontSize = 20, lines = 1, font = null, priority=3) }
}
