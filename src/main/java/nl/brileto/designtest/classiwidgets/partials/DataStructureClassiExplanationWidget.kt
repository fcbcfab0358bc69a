package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiExplanationWidget(
    val obj: JSONObject
) {
    val button: DataStructureClassiButtonParticle? =
        obj.optJSONObject("button")?.let {
            DataStructureClassiButtonParticle(it)
        }
    val button_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.invertedTextColor(node),
            backgroundColor = AppColor.highlightColor(node),
            textSize = 18,
            maxLines = 1,
            gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
    val image: String =
        obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(textSize = 270)
    }
    val text: String =
        obj.getStringWithDefault("text", "")
    val text_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 18,
            maxLines = 4,
            gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
    val title: String =
        obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 32,
            maxLines = 1,
            gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
}
