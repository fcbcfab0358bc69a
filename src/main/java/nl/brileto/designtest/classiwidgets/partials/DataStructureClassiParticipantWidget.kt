/*
 * Reads a participant widget's settings from one JSON object once, at construction, into plain
 * fields: title, subtitle, image and link, plus an icon that is null when the "icon" key does not
 * hold a JSON object. Each *_style property is a function, not a stored style; it builds a fresh
 * WidgetStyle whenever it is called with a Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * Data structure for the participant widget, read from its JSON definition.
 *
 */

class DataStructureClassiParticipantWidget(val obj: JSONObject) {


    /**
     * Null when "icon" is missing or not a JSON object.
     */
    val icon: DataStructureClassiIconParticle? = obj.optJSONObject("icon")?.let {
        DataStructureClassiIconParticle(it)
    }

    /**
     * Both colours come from the Node passed at call time.
     */
    val icon_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(
            AppColor.invertedTextColor(node),
            AppColor.contrastColor(node),
            15)
    }


    val image: String = obj.getStringWithDefault("image", "")

    /**
     * The node is ignored; only the font size is set.
     */
    val image_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(font_size = 40)
    }


    val link: Link = obj.optLink("link")

    val subtitle: String = obj.getStringWithDefault("subtitle", "")

    /**
     * Same line limit and alignment as the title style, but with the subtitle colour and a smaller
     * font, 14 against 18.
     */
    val subtitle_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = null, text_alignment = 3) }


    val title: String = obj.getStringWithDefault("title", "")

    val title_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = null, text_alignment = 3) }


}
