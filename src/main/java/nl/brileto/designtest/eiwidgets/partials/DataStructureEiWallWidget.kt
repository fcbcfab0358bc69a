/*
 * Turns one JSON object for a wall post into typed properties: a contact header, content text and
 * image, like and reaction counts with singular and plural labels, and several links. Each value
 * is read once, when the object is built, using the default given beside its key when the key is
 * absent. Each *_style member is a function of a Node, so colours from AppColor come from
 * whichever node is passed at render time, while font sizes and line limits stay fixed.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiWallWidget (val obj : JSONObject) {

    val bottomRightText : String = obj.getStringWithDefault("bottom_right_text", "")

    /**
     * The lambda builds a new WidgetStyle on every call, so callers must supply the Node each time
     * they need the style.
     */
    val bottomRightText_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 12, max_lines = 1, font_appearance = null, text_alignment = 5)
    }

    val contactImage : String = obj.getStringWithDefault("contact_image", "")

    /**
     * Unlike the other strings, this one falls back to "round" instead of "".
     */
    val contactImageShape : String = obj.getStringWithDefault("contact_image_shape", "round")

    val contactLink : Link = obj.optLink("contact_link")

    val contactSubtitle : String = obj.getStringWithDefault("contact_subtitle", "")

    val contactSubtitle_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 12, max_lines = 1, font_appearance = null, text_alignment = 3)
    }

    val contactTitle : String = obj.getStringWithDefault("contact_title", "")

    val contactTitle_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.textColor(node), font_size = 15, max_lines = 1, text_alignment = 3)
    }

    val contentImage : String = obj.getStringWithDefault("content_image", "")

    val contentLink : Link = obj.optLink("content_link")

    val contentText : String = obj.getStringWithDefault("content_text", "")

    val contentText_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.textColor(node), font_size = 15, font_appearance = null, text_alignment = 3)
    }

    /**
     * optInt gives 0 when the key is absent or its value cannot be read as a number.
     */
    val likeAmount : Int = obj.optInt("like_amount", 0)

    val likeLink : Link = obj.optLink("like_link")

    val likePageLink : Link = obj.optLink("like_page_link")

    val likeSubmitName : String = obj.getStringWithDefault("like_submit_name", "")

    val likeTextPlural : String = obj.getStringWithDefault("like_text_plural", "")

    /**
     * Only max_lines is set, so every other field keeps the WidgetStyle default.
     */
    val likeTextPlural_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(max_lines = 1)
    }

    val likeTextSingular : String = obj.getStringWithDefault("like_text_singular", "")

    /**
     * text_alignment is passed as null explicitly, while the reaction singular style below leaves
     * it at the default.
     */
    val likeTextSingular_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 10, max_lines = 1, text_alignment = null)
    }

    /**
     * optBoolean gives false when the key is absent.
     */
    val likeValue : Boolean = obj.optBoolean("like_value", false)

    val noInteractionText : String = obj.getStringWithDefault("no_interaction_text", "")

    val photoLink : Link = obj.optLink("photo_link")

    val reactionAmount : Int = obj.optInt("reaction_amount", 0)

    val reactionTextPlural : String = obj.getStringWithDefault("reaction_text_plural", "")

    val reactionTextPlural_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(max_lines = 1)
    }

    val reactionTextSingular : String = obj.getStringWithDefault("reaction_text_singular", "")

    val reactionTextSingular_style : (node: Node) -> WidgetStyle = {node: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 10, max_lines = 1)
    }

}
