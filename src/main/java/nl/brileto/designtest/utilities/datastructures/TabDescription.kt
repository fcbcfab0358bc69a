/*
 * Holds a tab's name, icons, image, Link and badge read from JSON, plus a drawable that starts
 * null and can be assigned later.
 */
package nl.brileto.designtest.utilities.datastructures

import android.graphics.drawable.Drawable

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link

import org.json.JSONObject

class TabDescription(obj: JSONObject) {
    /**
     * Prefers the "title" key, and passes the "name" lookup as title's fallback.
     */
    val name: String = obj.getStringWithDefault("title", obj.getStringWithDefault("name", ""))
    val icon: String = obj.getStringWithDefault("icon", "")
    /**
     * Passes icon as the fallback, so this line relies on icon being initialised on the line
     * above.
     */
    val active_icon: String = obj.getStringWithDefault("active_icon", icon)
    var drawable: Drawable? = null
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    var badge: String = obj.getStringWithDefault("badge", "")
}
