package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiNotificationWidget(val obj: JSONObject) {
    val link: Link = obj.optLink("link")

    val clientStyle: Boolean = obj.optBoolean("client_style", false)

    val image: String = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontSize = 40)
        }

    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.textColor(node), fontSize = 18, numberOfLines = 1, margin = 3)
        }

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.placeholderColor(node), fontSize = 14, numberOfLines = 1, margin = 3)
        }

    val text: String = obj.getStringWithDefault("text", "")
    val text_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.textColor(node), fontSize = 16, numberOfLines = 2, margin = 3)
        }

    val rightTopText: String = obj.getStringWithDefault("right_top_text", "")
    val rightTopText_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.subtitleColor(node), fontSize = 14, numberOfLines = 1, margin = 5)
        }

    val middleLeftIcon: DataStructureClassiIconParticle? = obj.optJSONObject("middle_left_icon")?.let { it -> DataStructureClassiIconParticle(it) }
    val middleLeftIcon_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(fontSize = 14)
    }

    val middleRightBadge: DataStructureClassiBadgeParticle? = obj.optJSONObject("middle_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val middleRightBadge_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.invertedTextColor(node), backgroundColor = AppColor.highlightColor(node), fontSize = 14, numberOfLines = 1, margin = 17)
        }

    val bottomRightBadge: DataStructureClassiBadgeParticle? = obj.optJSONObject("bottom_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val bottomRightBadge_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(fontColor = AppColor.invertedTextColor(node), backgroundColor = AppColor.placeholderColor(node), fontSize = 10, numberOfLines = 1, margin = 17)
        }
}
