/*
 * Holds a reaction widget's title and two links, one read from link and one from photo_link, all
 * taken once from the JSON object. The title's style function builds a bold, 15 point,
 * left-aligned WidgetStyle for a Node.
 */
package nl.brileto.designtest.eiwidgets.partials

import android.graphics.Typeface
import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiReactionWidget(val obj: JSONObject) {

    val link: Link
    val photoLink: Link
    val title: String
    val title_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_appearance = Typeface.BOLD,
            max_lines = null,
            font_size = 15,
            text_alignment = Gravity.LEFT
        )
    }

    init {

        link = obj.optLink("link")
        // Uses the same optLink helper as link, but under its own photo_link key.
        photoLink = obj.optLink("photo_link")
        title = obj.getStringWithDefault("title", "")
    }
}
