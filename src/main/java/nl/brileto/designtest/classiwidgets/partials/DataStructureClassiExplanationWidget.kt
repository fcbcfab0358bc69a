/*
 * Holds an explanation block read from a JSON object: title, text, image and an optional button.
 * Each part is paired with a style function that builds a WidgetStyle from a Node. All text styles
 * are centered both ways. The title is the largest text, at size 32 on one line, and the body text
 * may take up to four lines.
 */
package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiExplanationWidget(
    val obj: JSONObject
) {
    /**
     * This is null when "button" is absent or is not a JSON object, because optJSONObject then
     * returns null and the let block is skipped.
     */
    val button: DataStructureClassiButtonParticle? =
        obj.optJSONObject("button")?.let {
            DataStructureClassiButtonParticle(it)
        }
    /**
     * The button text uses the inverted text color on a highlight-color background, with the same
     * centering as the other texts.
     */
    val button_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.highlightColor(node),
            font_size = 18,
            max_lines = 1,
            text_alignment = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
    val image: String =
        obj.getStringWithDefault("image", "")
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 270)
    }
    val text: String =
        obj.getStringWithDefault("text", "")
    val text_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = 4,
            text_alignment = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
    val title: String =
        obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 32,
            max_lines = 1,
            text_alignment = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        )
    }
}
