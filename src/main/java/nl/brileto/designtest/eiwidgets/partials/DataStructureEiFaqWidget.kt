/*
 * Reads its fields from one JSON object at construction and pairs each text with a style lambda
 * that is evaluated per Node when rendered.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiFaqWidget(val obj : JSONObject) {

    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")

    /**
     * Both styles take their colour from the node and use the same alignment. Only the font size
     * differs: 12 here against 17 for the title.
     */
    val subtitle_style = { node : Node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 12, font_appearance = null, text_alignment = 3) }
    val title_style = { node : Node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 17, font_appearance = null, text_alignment = 3) }
}
