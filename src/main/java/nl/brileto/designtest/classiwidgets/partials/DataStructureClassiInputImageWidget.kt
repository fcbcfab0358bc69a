/*
 * Holds the data for an image input, read once from its JSON object into read-only fields. Each
 * style field is a function that builds a new WidgetStyle from the Node it gets on each call. Each
 * entry of the validators array is turned into a validator, and all of them are gathered into one
 * ValidatorManager.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

// ---------------------------
// Specific classi consumer, an image input
// ---------------------------
class DataStructureClassiInputImageWidget( val obj: JSONObject) {
    val editTitle = obj.getStringWithDefault("edit_title", "")
    /**
     * Uses the base colour, up to two lines and alignment 17, unlike the alignment 3 used by the
     * cycle widget styles.
     */
    val editTitle_style: (Node) -> WidgetStyle = {animatingNode ->  WidgetStyle(AppColor.baseColor(animatingNode), font_size = 14, max_lines = 2, font_appearance = null, text_alignment = 17)}
    val link = obj.optLink("link")
    val newIcon = obj.getStringWithDefault("new_icon", "")
    /**
     * Sets only the colour and size 44, so the other style settings keep WidgetStyle's defaults.
     */
    val newIcon_style: (Node) -> WidgetStyle = {animatingNode -> WidgetStyle(AppColor.invertedTextColor(animatingNode), font_size = 44)}
    val newTitle = obj.getStringWithDefault("new_title", "")
    val newTitle_style: (Node) -> WidgetStyle = {animatingNode -> WidgetStyle(AppColor.invertedTextColor(animatingNode), font_size = 18, max_lines = 2, font_appearance = null, text_alignment = 17)}
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    val secondaryShape = obj.getStringWithDefault("secondary_shape", "")
    val secondarySubmitName = obj.getStringWithDefault("secondary_submit_name", "")
    /**
     * Is read as an int and is 0 when the key is missing or not numeric; the value field below
     * works the same way.
     */
    val secondaryValue = obj.optInt("secondary_value", 0)
    /**
     * Passes "round" as the default, where every other string field here passes an empty string.
     */
    val shape = obj.getStringWithDefault("shape", "round")
    val state = obj.optBoolean("state", false)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val uploadedImage = obj.getStringWithDefault("uploaded_image", "")
    val validators = ValidatorManager(obj.getJSONObjectArray("validators").map { AbstractValidator.getValidatorFromJson(it) })
    val value = obj.optInt("value", 0)
}
