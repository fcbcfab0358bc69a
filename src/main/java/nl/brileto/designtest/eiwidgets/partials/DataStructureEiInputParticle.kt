/*
 * Shared base for input particles that reads the common JSON keys once at construction and exposes
 * them as read-only fields. Subclasses pass the same JSONObject up, so these initialisers run
 * before theirs.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

open class DataStructureEiInputParticle(obj: JSONObject)
{
	val onchange : Link = obj.optLink("onchange")
	val state : Boolean = obj.optBoolean("state", false)
	val submit_name : String = obj.getStringWithDefault("submit_name", "")
	val title : String = obj.getStringWithDefault("title", "")
	/**
	 * The Node argument is ignored here, so every call gives the same size and line limit with no
	 * colour set.
	 */
	val title_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(font_size = 17, max_lines = 1, font_appearance = null)
	}
	val validators : ValidatorManager = ValidatorManager(obj.getJSONObjectArray("validators").map( { x: JSONObject -> AbstractValidator.getValidatorFromJson(x) } ) )

}
