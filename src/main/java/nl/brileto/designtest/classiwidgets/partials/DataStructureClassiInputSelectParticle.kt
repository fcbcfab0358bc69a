/*
 * Select input particle that adds to the shared input fields a list of
 * DataStructureClassiInputSelectOptionParticle options, a placeholder, a type and a current value.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONException
import org.json.JSONObject

class DataStructureClassiInputSelectParticle @Throws(JSONException::class) constructor(val obj: JSONObject):DataStructureClassiInputParticle(obj){
    val options:List<DataStructureClassiInputSelectOptionParticle> = obj.getJSONObjectArray("options").map{
        return@map DataStructureClassiInputSelectOptionParticle(it)
    }
    val placeholder:String = obj.getStringWithDefault("placeholder", "")
    /**
     * The default passed here is "inline" rather than the empty string used for the other keys.
     */
    val type:String = obj.getStringWithDefault("type", "inline")
    val value:String = obj.getStringWithDefault("value", "")
}
