/*
 * Maps a title widget's JSON object to a title string and a style computed per node.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiTitleWidget(val obj: JSONObject) {
    val title = obj.getStringWithDefault("title", "")
    /**
     * Uses the node's text color at size 36 and sets no max_lines.
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), font_size = 36, font_appearance = null)
    }
}
