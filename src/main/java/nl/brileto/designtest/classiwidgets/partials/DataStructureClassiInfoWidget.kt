/*
 * Reads an info widget's image string, link and text from JSON, with "" passed as the default for
 * the strings. It pairs the image and text with style lambdas that take the Node being styled.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoWidget(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    /**
     * The type is non-null Link, so callers never null-check link.
     */
    val link: Link = obj.optLink("link")
    val text = obj.getStringWithDefault("text", "")
    /**
     * The node is unused, and only font_size 40 is set.
     */
    val image_style = { _: Node ->
        WidgetStyle(font_size =  40)
    }
    val text_style = { node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 14,
            font_appearance = 3,
            text_alignment = null,
            max_lines = 3
        )
    }
}
