/*
 * Maps a talk widget's JSON object to display fields plus three text styles computed per node.
 * Strings get empty defaults except starType, which defaults to "none".
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureEiTalkWidget(val obj: JSONObject) {
    val badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
    val iconText = obj.getStringWithDefault("icon_text", "")
    /**
     * Each call builds a new style using the node's text color; icon text gets size 10 on one
     * line.
     */
    val iconText_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), font_size = 10, max_lines = 1, font_appearance = null, text_alignment = 3)
    }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val starLink = obj.optLink("star_link")
    val starSubmitName = obj.getStringWithDefault("star_submit_name", "")
    val starType = obj.getStringWithDefault("star_type", "none")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    /**
     * Up to three lines at size 12, with the same alignment value as the icon text.
     */
    val subtitle_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), font_size = 12, max_lines = 3, font_appearance = null, text_alignment = 3)
    }
    val title = obj.getStringWithDefault("title", "")
    /**
     * Leaves text alignment unset, unlike the other two styles.
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), font_size = 15, max_lines = 1, font_appearance = null)
    }
}
