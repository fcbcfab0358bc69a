/*
 * Turns one JSON object into the read-only description of a boxed text input, reading every key
 * once in the init block and never touching the object again. Absent keys fall back to defaults:
 * "text" for the keyboard and format settings, false for the two booleans. The three style fields
 * are functions of a Node rather than fixed values, so the colour is resolved from AppColor for
 * whichever node is drawing. Font size and alignment stay constant.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONException
import org.json.JSONObject

/**
 * The simplest input type that is a text field within a box.
 */
public class DataStructureClassiInputTextBigWidget @Throws(JSONException::class) constructor(public val obj: JSONObject) {
	public val formatName: String
	public val formatType: String
	public val keyboardType: String
	public val multiline: Boolean
	public val onchange: Link
	public val onfocusClearGroup: String
	public val placeholder: String
	/**
	 * Placeholder is drawn at size 20 and clipped to one line, the same size as the value text, so
	 * swapping between them keeps the box height steady.
	 */
	public val placeholder_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.placeholderColor(it), font_size = 20, max_lines = 1, font_appearance = null, text_alignment = 3) }
	public val state: Boolean

	public val submit_name: String
	public val title: String
	public val title_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment = 3) }

	public val validators: ValidatorManager

	public val value: String
	/**
	 * Unlike the placeholder and title styles, max_lines is not set here, so the value is not
	 * clipped to one line. It reuses the placeholder colour.
	 */
	public val value_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.placeholderColor(it), font_size = 20, font_appearance = null, text_alignment = 3) }


	init {
		this.multiline = obj.optBoolean("multiline", false)
		this.keyboardType = obj.getStringWithDefault("keyboard_type", "text")
		this.formatName = obj.getStringWithDefault("format_name", "text")
		this.formatType = obj.getStringWithDefault("format_type", "text")


		this.title = obj.getStringWithDefault("title", "")

		this.value = obj.getStringWithDefault("value", "")

		this.placeholder = obj.getStringWithDefault("placeholder", "")

		this.submit_name = obj.getStringWithDefault("submit_name", "")

		// Each object in the "validators" array becomes a validator through the companion factory,
		// keeping array order, and the manager holds the resulting list.
		this.validators = ValidatorManager(obj.getJSONObjectArray("validators").map(AbstractValidator.Companion::getValidatorFromJson))

		this.onchange = obj.optLink("onchange")

		// The flag and the clear group default to off and blank when their keys are absent.
		this.state = obj.optBoolean("state", false)

		this.onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")

	}
}
