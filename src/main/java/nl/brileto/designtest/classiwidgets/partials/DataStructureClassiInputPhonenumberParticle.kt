/*
 * Phone number input particle: the base class parses the shared fields from obj first, then this
 * class reads message, placeholder, text and value from the same object.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONException
import org.json.JSONObject

class DataStructureClassiInputPhonenumberParticle @Throws(JSONException::class) constructor(val obj:JSONObject):DataStructureClassiInputParticle(obj){
    val message:String = obj.getStringWithDefault("message", "")
    val placeholder:String = obj.getStringWithDefault("placeholder", "")
    val text:String = obj.getStringWithDefault("text", "")
    val value:String = obj.getStringWithDefault("value", "")
}
