/*
 * Builds a Node from an authentication response: optional offline cache locations, a shake link, a
 * menu flag, tab descriptions, a required page and an optional navigation page, both parented to
 * this object. Construction can also set the app's eventinsight flag and replace the custom
 * translations.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.AppController
import nl.brileto.designtest.extensions.forEachKeyValue
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optNullableLink
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

class AuthenticationResult(obj: JSONObject, parent: Node?) : Node(obj, parent) {
    var open_page:Link? = null
    var offlineUrl:String? = obj.optString("offline_cache_location")
    var onShake:Link? = obj.optNullableLink("on_shake")
    var offlineImageUrl:String? = obj.optString("offline_image_cache_location")
    var topLeftMenu:Boolean = obj.optBoolean("top_left_menu", false)
    var tabs: List<TabDescription>
    var page: Page
    val navigation: Page?

    init {
        tabs = obj.getJSONObjectArray("tabs").map({ TabDescription(it) })
        page = Page(obj.getJSONObject("page"), this)
        navigation = obj.optJSONObject("navigation")?.let { Page(it, this) }
        if (obj.has("theme")){
            // Any other theme value sets the flag to false, and a missing theme leaves it
            // unchanged.
            AppController.set_eventinsight(obj.getString( "theme") == "eventinsight")
        }
        // Server-supplied translations override the built-in ones
        obj.optJSONObject("translations")?.let { t ->
            val temptranslations = mutableMapOf<String, String>()
            t.forEachKeyValue { key, value -> temptranslations[key] = value}
            // Replaces the whole map, so keys from an earlier response are dropped.
            Translations.customTranslations = temptranslations.toMap()
        }

    }
}
