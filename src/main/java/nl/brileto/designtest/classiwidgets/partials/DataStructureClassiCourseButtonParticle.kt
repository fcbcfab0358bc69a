/*
 * A course particle shown as a button, reading an optional background colour, an icon, a link and
 * a title from the same JSON that the base class receives. Text defaults to empty, and styles are
 * Node-taking lambdas, resolved when drawn.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseButtonParticle(obj: JSONObject) : DataStructureClassiCourseParticle(obj) {
    val obj: JSONObject
    val backgroundColor: AppColor?
    val backgroundColor_style: (node: Node) -> WidgetStyle
    val icon: String
    val icon_style: (node: Node) -> WidgetStyle
    val link: Link
    val title:String
    val title_style: (node: Node) -> WidgetStyle

    init {
        // Stores its own reference to the JSON passed to the superclass constructor.
        this.obj = obj
        backgroundColor = obj.optColor("background_color")
        // The style takes its background from AppColor.highlightColor for the node, not from the
        // parsed backgroundColor field.
        backgroundColor_style = {WidgetStyle(
            background_color = AppColor.highlightColor(it))}
        icon = obj.getStringWithDefault("icon", "")
        icon_style = {WidgetStyle(
            font_size = 30)}
        link = obj.optLink("link")
        title = obj.getStringWithDefault("title", "")
        // Inverted text colour suits the highlighted background; the title may wrap to two lines.
        title_style = {WidgetStyle(
            AppColor.invertedTextColor(it),
            font_size = 18,
            max_lines = 2,
            font_appearance = null,
            text_alignment = 17)}

    }
}
