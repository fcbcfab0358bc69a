package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoWidget(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val text = obj.getStringWithDefault("text", "")
    val image_style = { _: Node ->
        WidgetStyle(textSize =  40)
    }
    val text_style = { node: Node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 14,
            textStyle = 3,
            textFont = null,
            lineCount = 3
        )
    }
}
