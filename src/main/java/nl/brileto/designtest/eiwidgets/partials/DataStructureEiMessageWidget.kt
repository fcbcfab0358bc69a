package nl.brileto.designtest.eiwidgets.partials

import android.graphics.Typeface
import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiMessageWidget(val obj: JSONObject) {

    val image: String
    val link: Link
    val text: String
    val text_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            color = AppColor.textColor(node),
            lines = null,
            textSize = 15,
            gravity = Gravity.LEFT)
    }
    val title: String
    val title_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            color = AppColor.textColor(node),
            font = Typeface.BOLD,
            lines = null,
            textSize = 15,
            gravity = Gravity.LEFT)
    }
    val topRightText: String
    val topRightText_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            color = AppColor.subtitleColor(node),
            font = Typeface.BOLD,
            lines = null,
            textSize = 12,
            gravity = Gravity.RIGHT)
    }

    init {
        image = obj.getStringWithDefault("image", "")
        link = obj.optLink("link")
        text = obj.getStringWithDefault("text", "")
        title = obj.getStringWithDefault("title", "")
        topRightText = obj.getStringWithDefault("top_right_text", "")
    }
}
