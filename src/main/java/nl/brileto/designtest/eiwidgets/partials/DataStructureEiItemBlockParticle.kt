package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiItemBlockParticle(val obj: JSONObject) {
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style:(Node)-> WidgetStyle = {node-> WidgetStyle(color= AppColor.textColor(node), font_size = 12, lines = 1, typeface = null, gravity = 3)}
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = {node-> WidgetStyle(color= AppColor.textColor(node), font_size = 17, lines = 2, typeface = null, gravity = 3)}
}
