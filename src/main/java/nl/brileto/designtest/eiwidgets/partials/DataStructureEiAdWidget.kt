/*
 * Holds an advertisement's text, image and link, read once from the given JSON object at
 * construction.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiAdWidget(val obj: JSONObject) {
	// Ad Text
	val adText: String = obj.getStringWithDefault("ad_text", "")
	/**
	 * Uses the subtitle color rather than the text color; alignment 0x11 equals the 17 used by the
	 * button title.
	 */
	val adText_style = { node: Node -> WidgetStyle(AppColor.subtitleColor(node), font_size = 12, max_lines = 1, font_appearance = null, text_alignment = 0x11) }
	// Ad Image
	val image: String = obj.getStringWithDefault("image", "")
	// Link model
	val link: Link = obj.optLink("link")

}
