package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiTabParticle(val obj: JSONObject) {
    val backgroundColor = obj.optColor("background_color")
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { n -> WidgetStyle(color = AppColor.invertedTextColor(n), fontSize = 18, fontWeight = 1, font = null, gravity = 17) }
}
