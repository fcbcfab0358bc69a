/*
 * Describes one tab in a tab row: a background colour, a link and a title read from JSON, plus a
 * title style built for a given Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiTabParticle(val obj: JSONObject) {
    val backgroundColor = obj.optColor("background_color")
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
    /**
     * Uses the Node's inverted text colour, where the scan and text widgets use the normal text
     * colour.
     */
    val title_style: (Node) -> WidgetStyle = { n -> WidgetStyle(text_color = AppColor.invertedTextColor(n), font_size = 18, font_appearance = 1, max_lines = null, text_alignment = 17) }
}
