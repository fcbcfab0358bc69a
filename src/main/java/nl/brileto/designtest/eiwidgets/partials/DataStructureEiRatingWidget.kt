/*
 * Collects a rating widget's settings from its JSON object in the init block: an onchange link, a
 * rating count with singular and plural labels, a score, a submit name, a title and a current
 * value. The title and the value each have a style function that produces a bold WidgetStyle for a
 * given Node.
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

class DataStructureEiRatingWidget(val obj: JSONObject) {

    val onchange: Link
    val ratingCount: Int
    val ratingCountTextPlural: String
    /**
     * The singular and plural labels are stored side by side; neither is chosen from ratingCount
     * here.
     */
    val ratingCountTextSingular: String
    val ratingScore: Double
    val submit_name: String
    val title: String
    val title_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            max_lines = null,
            text_color = AppColor.textColor(node),
            font_appearance = Typeface.BOLD,
            font_size = 17,
            text_alignment = Gravity.LEFT
        )
    }
    val value: Double
    /**
     * The value text is 12 point and right-aligned, while the title is 17 point and left-aligned.
     */
    val value_style: (Node) -> WidgetStyle = { node ->

        WidgetStyle(
            max_lines = null,
            text_color = AppColor.textColor(node),
            font_appearance = Typeface.BOLD,
            font_size = 12,
            text_alignment = Gravity.RIGHT
        )
    }

    init {
        onchange = obj.optLink("onchange")
        // org.json's opt methods return the fallback when a key is missing or not numeric. For
        // example, JSON without rating_count gives ratingCount 0, and JSON without rating_score
        // gives 0.0.
        ratingCount = obj.optInt("rating_count", 0)
        ratingCountTextPlural = obj.getStringWithDefault("rating_count_text_plural", "")
        ratingCountTextSingular = obj.getStringWithDefault("rating_count_text_singular", "")
        ratingScore = obj.optDouble("rating_score", 0.0)
        submit_name = obj.getStringWithDefault("submit_name", "")
        title = obj.getStringWithDefault("title", "")
        // value and ratingScore are separate doubles read from different keys, and each defaults
        // to 0.0 on its own.
        value = obj.optDouble("value", 0.0)
    }
}
