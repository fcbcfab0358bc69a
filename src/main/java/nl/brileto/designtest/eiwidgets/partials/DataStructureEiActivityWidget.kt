/*
 * Reads an activity entry from a JSON object into fields parsed once at construction, with missing
 * strings falling back to an empty string or a fixed default. Text styles are functions of a Node,
 * so the color is looked up from whichever node renders the text while the font settings stay
 * fixed.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiActivityWidget(val obj: JSONObject) {
	/**
	 * Null when the JSON has no "icon" object; otherwise the nested object is parsed into its own
	 * particle.
	 */
	val icon: DataStructureEiIconParticle? = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
	val iconText: String = obj.getStringWithDefault("icon_text", "")
	val iconText_style = { node: Node -> WidgetStyle(AppColor.textColor(node), font_size = 15, max_lines = 1, font_appearance = null) }
	// Image URL
	val image: String = obj.getStringWithDefault("image", "")
	// Image Shape, defaults to round
	val imageShape: String = obj.getStringWithDefault("image_shape", "round")
	// Link Model
	val link: Link = obj.optLink("link")
	// Message
	val text: String = obj.getStringWithDefault("text", "")
	val text_style = { node: Node -> WidgetStyle(AppColor.textColor(node), font_size = 15, font_appearance = null, text_alignment = 3) }
	// Title
	val title: String = obj.getStringWithDefault("title", "")
	val title_style = { node: Node -> WidgetStyle(AppColor.textColor(node), font_size = 15, max_lines = 3, font_appearance = null) }

}
