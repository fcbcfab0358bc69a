package nl.brileto.designtest

import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

data class MenuIcon(val icon:String, val title:String, val link:Link, val floating_android:Boolean=false) {
    companion object {

        fun createFromJson(json: JSONObject): MenuIcon{
            val icon = json.getString("icon")
            val link= json.optLink("link")
            val title = json.getString("title")
            val floating_android = json.optBoolean("floating_android", false)
            return MenuIcon(icon, title, link, floating_android)
        }
    }
}
