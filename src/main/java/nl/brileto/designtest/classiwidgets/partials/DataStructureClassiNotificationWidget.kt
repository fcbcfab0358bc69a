/*
 * Reads one notification entry from a JSON object into typed content fields, each paired with a
 * style function. Missing strings become empty and absent nested objects become null, all fixed
 * when the object is built. Each style function takes a Node and builds a fresh WidgetStyle, so
 * colors are looked up for that node on every call while sizes and line limits stay constant.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * Every field is read once in the constructor, so later changes to obj do not update them.
 */
class DataStructureClassiNotificationWidget(val obj: JSONObject) {
    val link: Link = obj.optLink("link")

    /**
     * Falls back to false when the key is absent or its value cannot be read as a boolean.
     */
    val clientStyle: Boolean = obj.optBoolean("client_style", false)

    val image: String = obj.getStringWithDefault("image", "")
    /**
     * The node argument is ignored here; only the font size is set.
     */
    val image_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(font_size = 40)
        }

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Colors are resolved per call, so one instance can style different nodes differently.
     */
    val title_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, text_alignment = 3)
        }

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 14, max_lines = 1, text_alignment = 3)
        }

    val text: String = obj.getStringWithDefault("text", "")
    val text_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.textColor(node), font_size = 16, max_lines = 2, text_alignment = 3)
        }

    val rightTopText: String = obj.getStringWithDefault("right_top_text", "")
    val rightTopText_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, text_alignment = 5)
        }

    /**
     * Null when the key is missing or its value is not a JSON object, so callers must handle an
     * absent icon.
     */
    val middleLeftIcon: DataStructureClassiIconParticle? = obj.optJSONObject("middle_left_icon")?.let { it -> DataStructureClassiIconParticle(it) }
    val middleLeftIcon_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 14)
    }

    val middleRightBadge: DataStructureClassiBadgeParticle? = obj.optJSONObject("middle_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val middleRightBadge_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.highlightColor(node), font_size = 14, max_lines = 1, text_alignment = 17)
        }

    /**
     * Same parsing as the middle badge, but drawn smaller and on the placeholder color.
     */
    val bottomRightBadge: DataStructureClassiBadgeParticle? = obj.optJSONObject("bottom_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val bottomRightBadge_style: (Node) -> WidgetStyle =
        { node ->
            WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.placeholderColor(node), font_size = 10, max_lines = 1, text_alignment = 17)
        }
}
