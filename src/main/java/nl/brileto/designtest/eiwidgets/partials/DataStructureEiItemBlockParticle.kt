/*
 * Parses one item of an item block from JSON and pairs its title and subtitle with style builders.
 * The styles are not read from JSON. Each is a function taking a Node, so the text colour comes
 * from that node whenever a style is requested.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiItemBlockParticle(val obj: JSONObject) {
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    /**
     * This is the title style made smaller and shorter: font size 12 against 17, and 1 line
     * against 2, with the same alignment 3.
     */
    val subtitle_style:(Node)-> WidgetStyle = {node-> WidgetStyle(text_color= AppColor.textColor(node), font_size = 12, max_lines = 1, font_appearance = null, text_alignment = 3)}
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = {node-> WidgetStyle(text_color= AppColor.textColor(node), font_size = 17, max_lines = 2, font_appearance = null, text_alignment = 3)}
}
