/*
 * Holds a course card read from a JSON object: image, title, subtitle, first line and link are all
 * read once, at construction. Each text part and the image has a style function that builds a new
 * WidgetStyle for the Node it is given. Because the styles are built on each call, their colors
 * follow whichever node is passed in.
 */
package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseWidget(
    val obj: JSONObject
) {
    val image: String =
        obj.getStringWithDefault("image", "")
    /**
     * The node is ignored here, and only the size is set, at 80.
     */
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 80)
    }
    val line1: String =
        obj.getStringWithDefault("line1", "")
    val line1_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = null,
            text_alignment = Gravity.LEFT
        )
    }
    val link: Link = obj.optLink("link")
    val subtitle: String =
        obj.getStringWithDefault("subtitle", "")
    /**
     * Matches line1_style except for the color, which comes from AppColor.placeholderColor.
     */
    val subtitle_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = null,
            text_alignment = Gravity.LEFT
        )
    }
    val title: String =
        obj.getStringWithDefault("title", "")
    /**
     * The title is larger, at 18, and may take two lines, while line1 and subtitle are single-line
     * text at size 14.
     */
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = 2,
            font_appearance = null,
            text_alignment = Gravity.LEFT
        )
    }
}
