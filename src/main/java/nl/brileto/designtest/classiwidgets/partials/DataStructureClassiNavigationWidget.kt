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

class DataStructureClassiNavigationWidget(val obj: JSONObject) {

    val baseStyle = obj.optBoolean("base_style", false)

    val icon = obj.optJSONObject("icon")?.let({ DataStructureClassiIconParticle(it)  })
    val icon_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 40) }

    val link = obj.optLink("link")

    val title = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, 1, null, 3) }
}
