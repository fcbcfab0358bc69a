/*
 * Open base class that parses the fields shared by the input particles from a JSON object at
 * construction. Subclasses pass the same object up and read their own extra keys after these.
 * Title and subtitle styles are lambdas that take a Node. The validators array is turned into
 * validator instances held by a single ValidatorManager.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONException
import org.json.JSONObject

open class DataStructureClassiInputParticle @Throws(JSONException::class) constructor(obj:JSONObject){
    val onchange:Link = obj.optLink("onchange")
    val onfocusClearGroup:String = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * The org.json optBoolean call yields false when the key is missing or its value cannot be
     * read as a boolean.
     */
    val state:Boolean = obj.optBoolean("state", false)
    val submit_name:String = obj.getStringWithDefault("submit_name", "")
    val subtitle:String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style:(Node) -> WidgetStyle = {
        WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment = 3)
    }
    val title:String = obj.getStringWithDefault("title", "")
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(text_color = AppColor.textColor(it), font_size = 18, max_lines = 1, font_appearance = null, text_alignment = 3)
    }
    /**
     * AbstractValidator.getValidatorFromJson creates the validators in array order before the
     * manager is built around the resulting list.
     */
    val validators:ValidatorManager = ValidatorManager(obj.getJSONObjectArray("validators").map{
        AbstractValidator.getValidatorFromJson(it)
    })
}
