/*
 * Describes a profile-image input read from JSON: the uploaded image, four labelled texts, an
 * upload link, a value, a state and a submit name. Each text has its own style lambda, which
 * builds a fresh WidgetStyle from the given node's text color only when called. Unlike the other
 * classes here, it has no base class, so it builds its own ValidatorManager from the "validators"
 * array at construction.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiInputImageProfileWidget(val obj: JSONObject) {
    val uploadedImage = obj.getStringWithDefault("uploaded_image")

    val title = obj.getStringWithDefault("title")
    /**
     * The title and subtitle styles differ only in their third and fourth arguments: 17 and 1 for
     * the title, 12 and 2 for the subtitle.
     */
    val title_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            null,
            17,
            1,
            null,
            3
        )
    }

    val subtitle = obj.getStringWithDefault("subtitle")
    val subtitle_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            null,
            12,
            2,
            null,
            3
        )
    }

    // generating and setting validators
    val validators = ValidatorManager(obj.getJSONObjectArray("validators").map { AbstractValidator.getValidatorFromJson(it) })



    /**
     * The edit and new text styles pass the same arguments, but each lambda builds its own
     * WidgetStyle, so editing one leaves the other unchanged.
     */
    val editText = obj.getStringWithDefault("edit_text")
    val editText_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            null,
            12,
            1,
            null,
            17
        )
    }

    val newText = obj.getStringWithDefault("new_text")
    val newText_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            null,
            12,
            1,
            null,
            17
        )
    }

    val uploadLink = obj.optLink("upload_link")

    /**
     * Zero when "value" is absent or not numeric.
     */
    val value = obj.optInt("value", 0)
    val state = obj.optBoolean("state", false) //default to false

    val submit_name = obj.getStringWithDefault("submit_name")
}
