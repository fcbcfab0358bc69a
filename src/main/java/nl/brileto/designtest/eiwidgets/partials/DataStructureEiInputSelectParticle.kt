/*
 * Extends the shared particle with a placeholder, a selected value string and a list of options.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputSelectParticle(val obj: JSONObject): DataStructureEiInputParticle(obj)
{
	/**
	 * Each object in the options array becomes one option, kept in array order.
	 */
	val options : List<DataStructureEiInputSelectOptionParticle> = obj.getJSONObjectArray("options").map( { x: JSONObject -> DataStructureEiInputSelectOptionParticle(x) } )
	val placeholder : String = obj.getStringWithDefault("placeholder", "")
	val value : String = obj.getStringWithDefault("value", "")

}
