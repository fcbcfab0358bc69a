/*
 * Parses a badge's colors, icon, chat flag and title from JSON, with empty-string and false
 * defaults for absent keys.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureEiBadgeParticle(val obj: JSONObject) {
	// Background Color
	val backgroundColor: AppColor? = obj.optColor("background_color")
	// Icon
	val icon: String = obj.getStringWithDefault("icon", "")
	// Is Chat Badge
	val isChatBadge: Boolean = obj.optBoolean("is_chat_badge", false)
	// Text Color
	val textColor: AppColor? = obj.optColor("text_color")
	// Title Text
	val title: String = obj.getStringWithDefault("title", "")

}
