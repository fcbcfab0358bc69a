/*
 * Reads a checkbox entry's fields from a JSONObject once, at construction, into read-only
 * properties; string keys get an empty default, and booleans become false when missing or not
 * boolean.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiInputCheckboxInfoWidget(val obj: JSONObject) {
	val onchange: Link = obj.optLink("onchange")
	val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")
	val state: Boolean = obj.optBoolean("state", false)
	val submit_name: String = obj.getStringWithDefault("submit_name", "")
	val subtitle: String = obj.getStringWithDefault("subtitle", "")
	/**
	 * A lambda rather than a fixed value, so each call derives the colour from the Node it gets;
	 * title_style differs only in colour source and size 18.
	 */
	val subtitle_style: (node:Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, font_appearance = 1, text_alignment = null, max_lines = 3) }
	val title: String = obj.getStringWithDefault("title", "")
	val title_style: (node:Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.textColor(it), font_size = 18, font_appearance = 1, text_alignment = null, max_lines = 3) }
	val value: Boolean = obj.optBoolean("value", false)
}
