package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseWidget(
    val obj: JSONObject
) {
    val image: String =
        obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(textSize = 80)
    }
    val line1: String =
        obj.getStringWithDefault("line1", "")
    val line1_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.baseColor(node),
            textSize = 14,
            maxLines = 1,
            textStyle = null,
            gravity = Gravity.LEFT
        )
    }
    val link: Link = obj.optLink("link")
    val subtitle: String =
        obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.placeholderColor(node),
            textSize = 14,
            maxLines = 1,
            textStyle = null,
            gravity = Gravity.LEFT
        )
    }
    val title: String =
        obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 18,
            maxLines = 2,
            textStyle = null,
            gravity = Gravity.LEFT
        )
    }
}
