/*
 * Parses a key/value row with a link, reading the title and value from JSON. Each text gets a
 * style function that takes its colour from a Node. Both styles use size 17 and one line.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureEiKeyValueWidget(val obj: JSONObject) {

    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")
    val title_style:(Node)-> WidgetStyle = {node-> WidgetStyle(text_color= AppColor.textColor(node), font_size = 17, max_lines = 1, font_appearance = null, text_alignment = 3 ) }
    val value: String = obj.getStringWithDefault("value", "")
    /**
     * This differs from the title style only in text_alignment: 5 here against 3.
     */
    val value_style: (Node) -> WidgetStyle = {node-> WidgetStyle(text_color= AppColor.textColor(node), font_size = 17, max_lines = 1, font_appearance = null, text_alignment = 5 ) }
}
