/*
 * Holds an in-page search widget's placeholder and optional icon, both parsed from JSON. Their
 * style lambdas colour both parts with AppColor.placeholderColor for the given Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInpageSearchWidget(val obj: JSONObject) {
    val placeholder = obj.getStringWithDefault("placeholder", "")
    /**
     * This is null when "icon" is absent or not a JSON object.
     */
    val icon = obj.optJSONObject("icon")?.run {
        DataStructureClassiIconParticle(this)
    }
    val placeholder_style = { node: Node  ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 18,
            font_appearance = 1,
            text_alignment = null,
            max_lines = 3
        )
    }
    /**
     * Only the colour is set, so the icon matches the placeholder colour while its size keeps
     * WidgetStyle's default.
     */
    val icon_style = { node: Node  ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node)
        )
    }
}
