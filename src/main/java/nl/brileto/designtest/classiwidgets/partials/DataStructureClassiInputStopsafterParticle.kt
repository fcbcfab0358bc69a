/*
 * Input particle that adds only a placeholder and a value to the fields its base class parses; the
 * superclass initializers run before these two reads.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONException
import org.json.JSONObject

class DataStructureClassiInputStopsafterParticle @Throws(JSONException::class) constructor(val obj:JSONObject):DataStructureClassiInputParticle(obj){
    val placeholder:String = obj.getStringWithDefault("placeholder", "")
    val value:String = obj.getStringWithDefault("value", "")
}
