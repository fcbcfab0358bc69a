/*
 * Reads the JSON settings of a large text input widget once at construction: format, keyboard and
 * multiline settings, an onchange link, texts, a state flag and validators. Three lambdas turn a
 * Node into the WidgetStyle for the placeholder, title and value text, so colours can follow that
 * node.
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

class DataStructureEiInputTextBigWidget(val obj: JSONObject)
{
	/**
	 * The format and keyboard fields all pass "text" as their default, while the other string
	 * fields pass an empty string.
	 */
	val formatName : String = obj.getStringWithDefault("format_name", "text")
	val formatType : String = obj.getStringWithDefault("format_type", "text")
	val keyboardType : String = obj.getStringWithDefault("keyboard_type", "text")
	val multiline : Boolean = obj.optBoolean("multiline", false)
	val onchange : Link = obj.optLink("onchange")
	val placeholder : String = obj.getStringWithDefault("placeholder", "")
	/**
	 * Uses the placeholder colour where title and value use the text colour; all three are
	 * single-line with text_alignment 3, placeholder and value at size 20, title at 15.
	 */
	val placeholder_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 20, max_lines = 1, font_appearance = null, text_alignment = 3)
	}
	val state : Boolean = obj.optBoolean("state", false)
	val submit_name : String = obj.getStringWithDefault("submit_name", "")
	val title : String = obj.getStringWithDefault("title", "")
	val title_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(text_color = AppColor.textColor(node), font_size = 15, max_lines = 1, font_appearance = null, text_alignment = 3)
	}
	/**
	 * Each validator object is converted in array order, and the resulting list is wrapped in one
	 * ValidatorManager.
	 */
	val validators : ValidatorManager = ValidatorManager(obj.getJSONObjectArray("validators").map( { x: JSONObject -> AbstractValidator.getValidatorFromJson(x) } ) )
	val value : String = obj.getStringWithDefault("value", "")
	val value_style : (Node) -> WidgetStyle = { node: Node ->
	    WidgetStyle(text_color = AppColor.textColor(node), font_size = 20, max_lines = 1, font_appearance = null, text_alignment = 3)
	}

}
