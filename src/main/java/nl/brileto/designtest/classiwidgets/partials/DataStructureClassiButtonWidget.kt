/*
 * Holds one row button read from JSON at construction: its link, title, text style name and
 * validation flag, plus a function that builds the title's WidgetStyle from a Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiButtonWidget (val obj: JSONObject) {

    val link: Link = obj.optLink("link")
    /**
     * Defaults to false, so a button asks for validation only when the JSON sets the flag.
     */
    val needsValidation: Boolean = obj.optBoolean("needs_validation", false)
    val textStyle: String = obj.getStringWithDefault("text_style", "default")
    val title: String = obj.getStringWithDefault("title", "")

    /**
     * Unlike the cloud style, this uses the Node's text colour and passes null as the second
     * colour.
     */
    val title_style: (Node) -> WidgetStyle = {
        WidgetStyle(
                AppColor.textColor(it),
                null,
                18,
                1,
                null,
                17
        )
    }
}
