/*
 * Reads a title string from a JSON object once, at construction, and supplies a style lambda that
 * looks up its text color from whichever Node it is given.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiTitleWidget(val obj: JSONObject) {
    val title: String = obj.getStringWithDefault("title", "")

    val title_style = {
        node: Node -> WidgetStyle(AppColor.textColor(node), null, 32, 3, null, 3)
    }
}
