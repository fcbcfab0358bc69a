/*
 * Turns a JSON object into a MenuIcon via createFromJson: icon and title are required, since
 * getString throws when either is missing, while the other keys fall back to defaults.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

data class MenuIcon(val icon:String, val title:String, val link:Link, val floating_android:Boolean=false, val loadingIndicator: String? = null, val field: Field = Field("")) {
    data class Field(val fieldName: String)

    companion object {

        fun createFromJson(json: JSONObject): MenuIcon{
            val icon = json.getString("icon")
            val link= json.optLink("link")
            val title = json.getString("title")
            val floating_android = json.optBoolean("floating_android", false)
            // An absent or empty loading_indicator is stored as null rather than as an empty
            // string.
            val loadingIndicator = json.optString("loading_indicator").takeIf { it.isNotEmpty() }
            val field = Field(json.optString("field"))
            return MenuIcon(icon, title, link, floating_android, loadingIndicator, field)
        }
    }
}
