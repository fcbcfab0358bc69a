/*
 * Wraps one JSON object describing a course item and reads its button, image, link, subtitle and
 * title into read-only properties once, when the object is built. Each of button, image, subtitle
 * and title has a matching style function. Given a Node, that function builds a new WidgetStyle
 * whose colors come from AppColor for that node, while font size, weight and alignment stay fixed.
 */
package nl.brileto.designtest.classiwidgets.partials

import android.graphics.Typeface
import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseItemParticle(val obj: JSONObject) : DataStructureClassiCourseParticle(obj) {
    /**
     * optJSONObject returns null when "button" is missing or is not a JSON object, so button stays
     * null instead of throwing.
     */
    val button: DataStructureClassiButtonParticle? = obj.optJSONObject("button")?.let { DataStructureClassiButtonParticle (it) }
    val button_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.baseColor(node),
            font_size = 12,
            font_appearance = Typeface.BOLD,
            text_alignment = Gravity.CENTER
        ) }
    val image: String = obj.getStringWithDefault("image", "")
    /**
     * Sets only font_size, at 140; every other WidgetStyle field keeps its default value.
     */
    val image_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            font_size = 140
        ) }
    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 16,
            font_appearance = Typeface.BOLD
        ) }
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            font_appearance = Typeface.BOLD,
            text_alignment = Gravity.LEFT
        ) }
}
