/*
 * Holds a group header's content read from JSON: badges with a badge position, a show-more link
 * and text, and a title. Each text part is paired with a lambda that builds a WidgetStyle from a
 * Node's colors.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiGroupheaderWidget(val obj: JSONObject) {
    val badgePosition = obj.getStringWithDefault("badge_position", "left")
    val badges = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    /**
     * A new WidgetStyle is built on each call, so colors come from whichever Node is passed at
     * call time, not from any node at parse time.
     */
    val badges_style = { node: Node -> WidgetStyle(
        text_color = AppColor.invertedTextColor(node),
        background_color = AppColor.contrastColor(node),
        font_size = 18,
        max_lines = 1,
        font_appearance = null,
        text_alignment = 17
    )}
    val showMoreLink = obj.optLink("show_more_link")
    val showMoreText = obj.getStringWithDefault("show_more_text", "")
    /**
     * Shares max_lines, font_appearance and alignment with title_style; only the color and font
     * size differ.
     */
    val showMoreText_style = { node: Node -> WidgetStyle(
        text_color = AppColor.baseColor(node),
        font_size = 10,
        max_lines = 1,
        font_appearance = null,
        text_alignment = 3
    )}
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(
        text_color = AppColor.subtitleColor(node),
        font_size = 14,
        max_lines = 1,
        font_appearance = null,
        text_alignment = 3
    )}
}
