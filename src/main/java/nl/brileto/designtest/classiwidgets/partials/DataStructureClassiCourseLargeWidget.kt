/*
 * Reads a large course widget from one JSON object into read-only properties when it is built: a
 * badge, an image, title, subtitle, line1, line2, an icon for line2, and a link. Unlike the course
 * item, it extends no base class. Each content property has a matching _style function. Given a
 * Node, that function returns a new WidgetStyle whose colors come from AppColor for that node,
 * while sizes stay fixed. Every text style here passes max_lines = null.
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

class DataStructureClassiCourseLargeWidget(val obj: JSONObject) {
    /**
     * optJSONObject returns null when "badge" is absent or is not a JSON object, so badge is null
     * instead of an exception being thrown.
     */
    val badge: DataStructureClassiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle (it) }
    val badge_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.highlightColor(node),
            font_size = 10,
            font_appearance = Typeface.BOLD,
            max_lines = null,
            text_alignment = Gravity.CENTER
        ) }
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            font_size = 150
        ) }
    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 14,
            font_appearance = Typeface.BOLD,
            max_lines = null,
            text_alignment = Gravity.LEFT
        ) }
    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 14,
            font_appearance = Typeface.BOLD,
            max_lines = null,
            text_alignment = Gravity.LEFT
        ) }
    /**
     * Reads the JSON key "line2_icon", not "line2Icon". Like badge, it stays null if that key
     * holds no object.
     */
    val line2Icon: DataStructureClassiIconParticle? = obj.optJSONObject("line2_icon")?.let { DataStructureClassiIconParticle (it) }
    val line2Icon_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 20
        ) }
    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 14,
            font_appearance = Typeface.BOLD,
            max_lines = null,
            text_alignment = Gravity.LEFT
        ) }
    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Only the title uses Typeface.ITALIC, at size 20. Line1, line2 and the subtitle use BOLD at
     * size 14.
     */
    val title_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 20,
            font_appearance = Typeface.ITALIC,
            max_lines = null,
            text_alignment = Gravity.LEFT
        ) }
}
