/*
 * Reads an extended person widget's settings from one JSON object at construction: an optional
 * button, a list of icons, an image with an optional image icon, a link and a title. As in the
 * participant widget, each *_style property is a function that builds a new WidgetStyle from a
 * Node on every call, so nothing about styling is stored on the instance.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * Data structure for the extended person widget, read from its JSON definition.
 *
 */

class DataStructureClassiPersonExtendedWidget(val obj: JSONObject) {


    /**
     * Null when "button" is missing or not a JSON object.
     */
    val button: DataStructureClassiButtonParticle? = obj.optJSONObject("button")?.let {
        DataStructureClassiButtonParticle(it)
    }

    val button_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(AppColor.placeholderColor(node), font_size = 30)
    }


    /**
     * map keeps the order of the "icons" array and builds one icon particle per element.
     */
    val icons: List<DataStructureClassiIconParticle> = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }

    val icons_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle( font_size = 20)
    }


    val image: String = obj.getStringWithDefault("image", "")

    /**
     * Sized at 44, larger than the 30 of the image icon that goes with it.
     */
    val image_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(font_size = 44)
    }


    /**
     * Read from the snake_case key "image_icon" and null when that key does not hold a JSON
     * object.
     */
    val imageIcon: DataStructureClassiIconParticle? = obj.optJSONObject("image_icon")?.let {
        DataStructureClassiIconParticle(it)
    }

    /**
     * Both icon styles ignore the node and set no colour, only a font size.
     */
    val imageIcon_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle( font_size = 30)
    }

    val link: Link = obj.optLink("link")


    val title: String = obj.getStringWithDefault("title", "")

    /**
     * Same values as the participant widget's title style.
     */
    val title_style: (node: Node) -> WidgetStyle = { node: Node ->
        WidgetStyle(AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = null, text_alignment = 3) }


}
