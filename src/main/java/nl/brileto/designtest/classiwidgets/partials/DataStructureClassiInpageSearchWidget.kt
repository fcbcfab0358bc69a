package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInpageSearchWidget(val obj: JSONObject) {
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val icon = obj.optJSONObject("icon")?.run {
        DataStructureClassiIconParticle(this)
    }
    val placeholder_style = { node: Node  ->
        WidgetStyle(
            textColor = AppColor.placeholderColor(node),
            textSize = 18,
            textStyle = 1,
            textFont = null,
            lineCount = 3
        )
    }
    val icon_style = { node: Node  ->
        WidgetStyle(
            textColor = AppColor.placeholderColor(node)
        )
    }
}
