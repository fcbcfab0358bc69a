/*
 * Reads a punch card widget's settings from one JSON object, all at construction time. Missing
 * strings become empty, missing numbers 0, and missing flags false. Each style is a lambda over a
 * Node, so its colors come from AppColor for whichever node is passed when it runs, while font
 * sizes and line limits stay fixed. The active and inactive buttons are parsed as badge particles
 * only when their objects are present.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPunchCardWidget(
    val obj: JSONObject
) {
    val text: String = obj.getStringWithDefault("text", "")
    /**
     * Each call builds a new WidgetStyle. Text and title use alignment 3, while total subtitle,
     * limit and the active button use 17.
     */
    val text_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.subtitleColor(node),
            font_size = 14,
            max_lines = 2,
            text_alignment = 3
        )
    }

    val link: Link = obj.optLink("link")

    /**
     * optInt falls back to 0 when the key is missing or its value cannot be read as a number, so
     * amount and limit both default to 0.
     */
    val amount: Int = obj.optInt("amount", 0)
    val limit: Int = obj.optInt("limit", 0)
    val onchange: Link = obj.optLink("onchange")
    val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")
    val state: Boolean = obj.optBoolean("state", false)
    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val title: String = obj.getStringWithDefault("title", "")
    val title_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 20,
            max_lines = 1,
            text_alignment = 3
        )
    }
    val value: Boolean = obj.optBoolean("value", false)

    /**
     * Null when "button_active" is missing or not an object, so code reading it must handle the
     * null case. The same holds for buttonInactive.
     */
    val buttonActive: DataStructureClassiBadgeParticle? =
        obj.optJSONObject("button_active")?.let { DataStructureClassiBadgeParticle(it) }

    val buttonInactive: DataStructureClassiBadgeParticle? =
        obj.optJSONObject("button_inactive")?.let { DataStructureClassiBadgeParticle(it) }

    val totalSubtitle: String = obj.getStringWithDefault("total_subtitle", "")
    val totalSubtitle_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 10,
            max_lines = 1,
            text_alignment = 17
        )
    }

    /**
     * Unlike the other styles, this one sets no text_alignment, so WidgetStyle's default applies.
     */
    val amount_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 26,
            max_lines = 1
        )
    }

    val limit_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 14,
            max_lines = 1,
            text_alignment = 17
        )
    }

    /**
     * Only the active button has a style here; no style is declared for buttonInactive.
     */
    val buttonActive_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.placeholderColor(node),
            font_size = 12,
            max_lines = 1,
            text_alignment = 17
        )
    }
}
