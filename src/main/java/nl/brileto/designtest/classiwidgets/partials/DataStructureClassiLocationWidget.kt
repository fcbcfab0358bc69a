/*
 * Copies a location card's JSON fields once, at construction: header, image, two address lines,
 * location, title and link. A missing string key becomes an empty string. Header, image, both
 * lines and title have a style lambda that takes a Node, so their colors come from AppColor for
 * the node passed in. Location and link have no style of their own.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiLocationWidget(val obj: JSONObject) {
    val header: String = obj.getStringWithDefault("header", "")
    val header_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment=3) }
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { WidgetStyle(font_size = 40) }
    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.placeholderColor(it), font_size = 18, max_lines = 1, font_appearance = null, text_alignment=3) }
    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.textColor(it), font_size = 14, max_lines = 1, font_appearance = null, text_alignment=3) }
    val link: Link = obj.optLink("link")
    val location: String = obj.getStringWithDefault("location", "")
    val title: String = obj.getStringWithDefault("title", "")
    /**
     * At size 20, the title is the largest text on the card.
     */
    val title_style: (Node) -> WidgetStyle = { WidgetStyle(text_color = AppColor.textColor(it), font_size = 20, max_lines = 1, font_appearance = null, text_alignment=3) }
}
