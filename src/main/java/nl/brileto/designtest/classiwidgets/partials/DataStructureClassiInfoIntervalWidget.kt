package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoIntervalWidget(val obj: JSONObject) {
    val fromText = obj.getStringWithDefault("from_text", "")
    val toText = obj.getStringWithDefault("to_text", "")
    val title = obj.getStringWithDefault("title", "")
    val icon = obj.optJSONObject("icon")?.run {
        DataStructureClassiIconParticle(this)
    }
    val fromText_style = { node: Node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 18,
            textStyle = 1,
            textFont = null,
            lineCount = 3
        )
    }
    val title_style = { node: Node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 20,
            textStyle = 1,
            textFont = null,
            lineCount = 3
        )
    }
    val toText_style = { node: Node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 18,
            textStyle = 1,
            textFont = null,
            lineCount = 3
        )
    }
    val icon_style = { node: Node ->
        WidgetStyle(
            textSize = 20
        )
    }
}
