/*
 * Reads a toggle-button input from JSON: an optional badge for the active and inactive states,
 * each paired with a style lambda, plus a boolean value.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiInputButtonParticle(val obj: JSONObject) : DataStructureEiInputParticle(obj) {
    /**
     * This is null when "button_active" is missing or is not a JSON object, because optJSONObject
     * then returns null and the let block is skipped.
     */
    val buttonActive = obj.optJSONObject("button_active")?.let { DataStructureEiBadgeParticle(it) }
    /**
     * The style is built each time the lambda is called with a node. The active style passes the
     * background and base colors, while the inactive style passes the text and background colors.
     */
    val buttonActive_style = { node: Node ->
        WidgetStyle(
            AppColor.backgroundColor(node),
            AppColor.baseColor(node)
        )
    }

    val buttonInactive = obj.optJSONObject("button_inactive")?.let { DataStructureEiBadgeParticle(it) }
    val buttonInactive_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            AppColor.backgroundColor(node)
        )
    }

    /**
     * Defaults to false when the key is absent or cannot be read as a boolean.
     */
    val value = obj.optBoolean("value", false)
}
