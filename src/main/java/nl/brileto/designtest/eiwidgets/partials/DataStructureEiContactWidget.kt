/*
 * Parses a contact entry from JSON: an optional badge, an image with its shape, a link, a title
 * and a subtitle. Each text style is a function of a Node, so colors follow the rendering node
 * while sizes and line limits stay fixed; the title is held to one line and the subtitle to two.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiContactWidget(val obj: JSONObject) {
	// Badge Particle
	val badge: DataStructureEiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
	/**
	 * Uses the inverted text color and sets no line limit, unlike the title and subtitle styles.
	 */
	val badge_style = { node: Node -> WidgetStyle(AppColor.invertedTextColor(node), font_size = 12, font_appearance = null) }
	// Image URL
	val image: String = obj.getStringWithDefault("image", "")
	// Image Shape, defaults to round
	val imageShape: String = obj.getStringWithDefault("image_shape", "round")
	// Link Model
	val link: Link = obj.optLink("link")
	// Subtitle
	val subtitle: String = obj.getStringWithDefault("subtitle", "")
	val subtitle_style = { node: Node -> WidgetStyle(AppColor.textColor(node), font_size = 12, max_lines = 2, font_appearance = null, text_alignment = 3) }
	// Title
	val title: String = obj.getStringWithDefault("title", "")
	val title_style = { node: Node -> WidgetStyle(AppColor.textColor(node), font_size = 15, max_lines = 1, font_appearance = null, text_alignment = 3) }

}
