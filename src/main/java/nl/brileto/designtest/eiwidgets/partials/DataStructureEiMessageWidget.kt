/*
 * Reads a message widget's image, link, text, title and top-right text from its JSON object once,
 * in the init block. Each text field has a style function that takes a Node and builds a
 * WidgetStyle whose colour AppColor picks for that node.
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

class DataStructureEiMessageWidget(val obj: JSONObject) {

    val image: String
    val link: Link
    val text: String
    /**
     * Each call builds a new WidgetStyle for the given node, so colours follow that node;
     * max_lines is null and the body text is 15 point and left-aligned.
     */
    val text_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            text_color = AppColor.textColor(node),
            max_lines = null,
            font_size = 15,
            text_alignment = Gravity.LEFT)
    }
    val title: String
    val title_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_appearance = Typeface.BOLD,
            max_lines = null,
            font_size = 15,
            text_alignment = Gravity.LEFT)
    }
    val topRightText: String
    /**
     * The top-right text is smaller (12 point), bold and right-aligned, and it uses the subtitle
     * colour instead of the text colour.
     */
    val topRightText_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            text_color = AppColor.subtitleColor(node),
            font_appearance = Typeface.BOLD,
            max_lines = null,
            font_size = 12,
            text_alignment = Gravity.RIGHT)
    }

    /**
     * Keys in the JSON are snake_case, so top_right_text fills topRightText.
     */
    init {
        image = obj.getStringWithDefault("image", "")
        link = obj.optLink("link")
        text = obj.getStringWithDefault("text", "")
        title = obj.getStringWithDefault("title", "")
        topRightText = obj.getStringWithDefault("top_right_text", "")
    }
}
