/*
 * Reads its fields from one JSON object at construction. The title style is a lambda, so its
 * colour follows the Node being rendered.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiFormLinkWidget(val obj : JSONObject) {

    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Unlike the other title styles, this one sets font_appearance to 1 and leaves text_alignment
     * null.
     */
    val title_style = { node : Node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 17, font_appearance = 1, text_alignment = null) }
}
