/*
 * Holds one punch slot parsed from JSON: two text lines, an optional badge, a background color and
 * a link. Each style is a lambda over a Node, so its colors are looked up from AppColor only when
 * it is invoked. The two line styles have identical settings.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPunchParticle(
    val obj: JSONObject
) {
    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = null,
            text_alignment = 17
        )
    }

    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = null,
            text_alignment = 17
        )
    }

    /**
     * Null when the "badge" key is missing or holds no object, so a slot may have no badge even
     * though badge_style is always defined.
     */
    val badge: DataStructureClassiBadgeParticle? =
        obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    val badge_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.contrastColor(node),
            font_size = 6,
            max_lines = 1,
            font_appearance = null,
            text_alignment = 17
        )
    }

    /**
     * No fallback is given here, so for a missing key this holds whatever optColor returns.
     */
    val backgroundColor = obj.optColor("background_color")

    val link: Link = obj.optLink("link")
}
