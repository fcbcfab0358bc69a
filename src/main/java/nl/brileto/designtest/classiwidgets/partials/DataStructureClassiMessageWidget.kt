package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/* This class acts as a data model, containing all information included in the DataStructure of a Widget.
* In other words: all information below is provided by the sage as data for this particular widget.
* Parameters that are not included in the data get a default value; nested objects are null when missing.
* Optional: all data can also be accessed through the DataStructure object this class gets initiated with*/

class DataStructureClassiMessageWidget(val obj: JSONObject) {

    val badge = obj.optJSONObject("badge")?.let({ DataStructureClassiBadgeParticle(it) })
    val badge_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.highlightColor(node), 20) }

    val image = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { _: Node -> WidgetStyle(null, null, 40) }

    val link = obj.optLink("link")

    val maxLines = obj.optInt("max_lines", 3)

    val text = obj.getStringWithDefault("text", "")
    val text_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 16, 3, null, 3) }

    val title = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, 1, null, 3) }

    val topRightText = obj.getStringWithDefault("top_right_text", "")
    val topRightText_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.subtitleColor(node), null, 14, 1, null, 5) }
}
