/*
 * Turns a navigation widget's JSON object into fields set once in the init block: an optional
 * badge and icon, an image, a link, a chevron flag and a title. The badge, icon and title each
 * have a style function that builds a WidgetStyle from the Node it is given.
 */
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

class DataStructureEiNavigationWidget(val obj: JSONObject) {

    /**
     * Null when the JSON has no usable badge object.
     */
    val badge: DataStructureEiBadgeParticle?
    val badge_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            max_lines = null,
            text_color = AppColor.invertedTextColor(node),
            font_size = 13
        )
    }
    val image: String
    val icon: DataStructureEiIconParticle?
    val icon_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            text_color = AppColor.invertedTextColor(node)
        )
    }
    val link: Link
    val showChevronRight: Boolean
    val title: String
    val title_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            max_lines = null,
            text_color = AppColor.textColor(node),
            font_appearance = Typeface.BOLD,
            font_size = 17,
            text_alignment = Gravity.LEFT
        )
    }

    init {
        // optJSONObject yields null when the key is absent or its value is not an object, so the
        // particle is only built for a real badge object. The icon follows the same rule.
        badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
        image = obj.getStringWithDefault("image", "")
        icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
        link = obj.optLink("link")
        // Falls back to false when show_chevron_right is missing or cannot be read as a boolean.
        showChevronRight = obj.optBoolean("show_chevron_right", false)
        title = obj.getStringWithDefault("title", "")
    }
}
