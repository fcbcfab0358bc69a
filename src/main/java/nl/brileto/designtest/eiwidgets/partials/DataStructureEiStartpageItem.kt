/*
 * Maps one start page button object to its badge, icon, image, link and title.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiStartpageItem(val obj: JSONObject) {
    /**
     * Stays null when the key is missing or holds no JSON object; icon below behaves the same.
     */
    val badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
}
