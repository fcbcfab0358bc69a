package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiKeyValueWidget(val obj: JSONObject) {

    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")
    val title_style:(Node)-> WidgetStyle = {node-> WidgetStyle(color= AppColor.textColor(node), font_size = 17, lines = 1, typeface = null, gravity = 3 ) }
    val value: String = obj.getStringWithDefault("value", "")
    val value_style: (Node) -> WidgetStyle = {node-> WidgetStyle(color= AppColor.textColor(node), font_size = 17, lines = 1, typeface = null, gravity = 5 ) }
}
