/*
 * Maps a large heading's JSON object into an optional badge, a list of buttons, and image,
 * subtitle and title strings. Each part with a style has a lambda that turns a Node's colors into
 * a WidgetStyle at call time.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingLargeWidget(val obj: JSONObject) {
    /**
     * Null when the badge key is missing or not an object; badge_style exists either way.
     */
    val badge = obj.optJSONObject("badge")?.let{ DataStructureClassiBadgeParticle(it) }
    val badge_style = { node: Node -> WidgetStyle(
        text_color = AppColor.invertedTextColor(node),
        background_color = AppColor.highlightColor(node),
        font_size = 10,
        max_lines = 1,
        text_alignment = 17
    )}
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }
    /**
     * Passes only colors and font size, so every other WidgetStyle field keeps its declared
     * default.
     */
    val buttons_style = { node: Node -> WidgetStyle(
        text_color = AppColor.baseColor(node),
        background_color = AppColor.invertedTextColor(node),
        font_size = 45
    )}
    val image = obj.getStringWithDefault("image", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(
        text_color = AppColor.textColor(node),
        font_size = 18,
        max_lines = 2,
        text_alignment = 3
    )}
    val title = obj.getStringWithDefault("title", "")
    /**
     * Matches subtitle_style except for font size, 32 against 18; both allow two lines.
     */
    val title_style = { node: Node -> WidgetStyle(
        text_color = AppColor.textColor(node),
        font_size = 32,
        max_lines = 2,
        text_alignment = 3
    )}
}
