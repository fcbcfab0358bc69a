/*
 * Reads a smaller set of the keys parsed by the big text widget from a JSON object at
 * construction: title, value, placeholder, submit name, onchange link, state flag and clear group.
 * It has no validators, keyboard, format or multiline settings. Title is the only text given a
 * style, so value and placeholder appearance is left to whatever renders this.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * A multiline text field within a box.
 */
public class DataStructureClassiInputTextMultilineWidget(public val obj: JSONObject) {
	public val onchange: Link
	public val onfocusClearGroup: String
	public val placeholder: String
	public val state: Boolean

	public val submit_name: String
	public val title: String
	/**
	 * Title is drawn at size 14 in the subtitle colour, clipped to one line, the same as the big
	 * widget's title.
	 */
	public val title_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment = 3) }

	public val value: String

	init {
		this.title = obj.getStringWithDefault("title", "")
		this.value = obj.getStringWithDefault("value", "")
		this.placeholder = obj.getStringWithDefault("placeholder", "")
		this.submit_name = obj.getStringWithDefault("submit_name", "")
		this.onchange = obj.optLink("onchange")
		this.state = obj.optBoolean("state", false)
		this.onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")

	}
}
