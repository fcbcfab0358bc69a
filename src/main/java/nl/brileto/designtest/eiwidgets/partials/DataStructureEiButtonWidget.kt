/*
 * Reads a button's link, validation flag, theme and title from JSON, defaulting the theme to
 * "dark" and the flag to false.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiButtonWidget(val obj: JSONObject) {
	// Link Model
	val link: Link = obj.optLink("link")
	// Needs Validation
	val needsValidation: Boolean = obj.optBoolean("needs_validation", false)
	// Theme, defaults to dark
	val theme: String = obj.getStringWithDefault("theme", "dark")
	// Title Text
	val title: String = obj.getStringWithDefault("title", "")
	/**
	 * Ignores its Node argument and passes no color, so the title color comes from WidgetStyle's
	 * own default.
	 */
	val title_style = { node: Node -> WidgetStyle(font_size = 17, max_lines = 1, font_appearance = null, text_alignment = 17) }

}
