/*
 * Holds one select option read from JSON as a link plus title and value strings; a select particle
 * builds one per entry of its options array.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureEiInputSelectOptionParticle(val obj: JSONObject)
{
	val link : Link = obj.optLink("link")
	val title : String = obj.getStringWithDefault("title", "")
	val value : String = obj.getStringWithDefault("value", "")

}
