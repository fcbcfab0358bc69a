/*
 * Adds four string fields for a phone number input on top of the shared particle fields, all read
 * from the same JSONObject that is handed to the base class.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputPhonenumberParticle(val obj: JSONObject): DataStructureEiInputParticle(obj)
{
	val message : String = obj.getStringWithDefault("message", "")
	val placeholder : String = obj.getStringWithDefault("placeholder", "")
	val text : String = obj.getStringWithDefault("text", "")
	val value : String = obj.getStringWithDefault("value", "")

}
