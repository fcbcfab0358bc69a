/*
 * Turns one course-badge JSON object into ready-to-render fields: an optional nested badge
 * particle, an image, a link, and a title and subtitle. Missing strings become empty. Each style
 * field is a lambda that takes a Node, so AppColor values are looked up for the node at render
 * time rather than fixed when the JSON is parsed.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseBadgeWidget(val obj: JSONObject) {
    val badge: DataStructureClassiBadgeParticle?
    val badge_style: (node: Node) -> WidgetStyle
    val image: String
    val image_style: (node: Node) -> WidgetStyle
    val link: Link
    val subtitle: String
    val subtitle_style: (node: Node) -> WidgetStyle
    val title:String
    val title_style: (node: Node) -> WidgetStyle

    init {
        // optJSONObject gives null when "badge" is absent or is not an object, so badge stays null
        // instead of throwing.
        val obj_badge = obj.optJSONObject("badge")
        if (obj_badge != null){
            badge = DataStructureClassiBadgeParticle(obj_badge)
        }else{
            badge = null
        }
        // Positional arguments: the first two are text and background colour, as their inline
        // comments mark, followed by three fixed numbers and a null.
        badge_style = {WidgetStyle(
            AppColor.invertedTextColor(it),//Color
            AppColor.highlightColor(it),//Backgroundcolor
            10,
            1,
            null,
            17)}
        image = obj.getStringWithDefault("image", "")
        image_style = {WidgetStyle(
            font_size = 80)}
        link = obj.optLink("link")
        subtitle = obj.getStringWithDefault("subtitle", "")
        // The subtitle uses the muted placeholder colour, is cut to one line and shares
        // text_alignment 3 with the title.
        subtitle_style = {WidgetStyle(
            AppColor.placeholderColor(it),
            font_size = 14,
            max_lines = 1,
            text_alignment = 3)}
        title = obj.getStringWithDefault("title", "")
        title_style = {WidgetStyle(
            AppColor.textColor(it),
            font_size = 18,
            max_lines = 1,
            font_appearance = null,
            text_alignment = 3)}

    }
}
