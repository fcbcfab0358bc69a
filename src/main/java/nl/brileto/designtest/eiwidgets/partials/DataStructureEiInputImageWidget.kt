/*
 * Turns one JSON object into read-only fields for an image input widget, all read once at
 * construction: texts, icon and uploaded image strings, a link, a shape, a state flag, an integer
 * value and a validator set. Two style lambdas each build a WidgetStyle for a given Node when they
 * are called.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiInputImageWidget(val obj: JSONObject)
{
	val editTitle : String = obj.getStringWithDefault("edit_title", "")
	/**
	 * Called per Node so the text colour follows that node; it and newTitle_style differ only in
	 * text_alignment.
	 */
	val editTitle_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(text_color = AppColor.textColor(node), font_size = 17, max_lines = 2, font_appearance = null, text_alignment = 5)
	}
	val link : Link = obj.optLink("link")
	val newIcon : String = obj.getStringWithDefault("new_icon", "")
	val newTitle : String = obj.getStringWithDefault("new_title", "")
	val newTitle_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(text_color = AppColor.textColor(node), font_size = 17, max_lines = 2, font_appearance = null, text_alignment = 17)
	}
	val shape : String = obj.getStringWithDefault("shape", "round")
	/**
	 * The org.json optBoolean call yields false when the key is missing or not a boolean.
	 */
	val state : Boolean = obj.optBoolean("state", false)
	val submit_name : String = obj.getStringWithDefault("submit_name", "")
	val uploadedImage : String = obj.getStringWithDefault("uploaded_image", "")
	val validators : ValidatorManager = ValidatorManager(obj.getJSONObjectArray("validators").map( { x: JSONObject -> AbstractValidator.getValidatorFromJson(x) } ) )
	val value : Int = obj.optInt("value", 0)

}
