/*
 * Reads an alert widget's settings from JSON: optional action and top-right buttons, parsed into
 * DataStructureClassiButtonParticle, and icon, title and subtitle strings that default to empty
 * when absent. Each *_style member is a function from a Node to a WidgetStyle, so colours are
 * resolved for a given node when called, not at parse time.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

class DataStructureClassiAlertWidget(obj: JSONObject) {
    val obj = obj
    /**
     * Stays null when action_button is missing or is not a JSON object.
     */
    val actionButton = obj.optJSONObject("action_button")?.run { DataStructureClassiButtonParticle(this) }
    val actionButton_style = { node: Node ->
        WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.transparentColor(node), font_size = 12, max_lines = 1, text_alignment = 17)
    }
    val icon = obj.getStringWithDefault("icon", "")
    val icon_style = { node: Node ->
        WidgetStyle(font_size = 40)
    }
    val rightTopButton = obj.optJSONObject("right_top_button")?.run { DataStructureClassiButtonParticle(this) }
    val rightTopButton_style = { node: Node ->
        WidgetStyle(font_size = 40)
    }
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node ->
        WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 18, max_lines = 5, text_alignment = 3)
    }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node ->
        WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 20, max_lines = 1, text_alignment = 3)
    }
}
