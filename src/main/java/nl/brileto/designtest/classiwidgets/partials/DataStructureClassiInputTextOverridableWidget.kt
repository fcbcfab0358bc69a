/*
 * Holds the settings of a text input whose title, value and submit name can each be overridden,
 * all read once from one JSON object when the instance is built. Plain settings are stored as
 * values. The text styles are functions of a Node, so their colors are worked out only when a
 * style is asked for, for that node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiInputTextOverridableWidget(val obj: JSONObject) {

    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val multiline = obj.optBoolean("multiline", false)
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")

    val parentValueText = obj.getStringWithDefault("parent_value_text", "")

    val placeholder = obj.getStringWithDefault("placeholder", "")

    val placeholder_style: ((node: Node) -> WidgetStyle) = { AppColor.placeholderColor(it) wS 20 }
    val state = obj.optBoolean("state", false)
    val submitNameOverride = obj.getStringWithDefault("submit_name_override", "")

    val submitNameText = obj.getStringWithDefault("submit_name_text", "")

    val title = obj.getStringWithDefault("title", "")

    val title_style: ((node: Node) -> WidgetStyle) = { AppColor.subtitleColor(it) wS 14 }
    val titleOverride = obj.getStringWithDefault("title_override", "")

    val titleOverride_style: ((node: Node) -> WidgetStyle) = { AppColor.subtitleColor(it) wS 12 }
    /**
     * Each entry of the validators array is turned into a validator, and the resulting list goes
     * into one ValidatorManager; this runs in the constructor, so a failure here stops the widget
     * from being built.
     */
    val validators = ValidatorManager(obj.getJSONObjectArray("validators").map({ it -> AbstractValidator.getValidatorFromJson(it) }))
    val valueOverride = obj.optBoolean("value_override", false)
    val valueText = obj.getStringWithDefault("value_text", "")

    val valueText_style: ((node: Node) -> WidgetStyle) = { AppColor.textColor(it) wS 20 }
}
