package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiGroupheaderWidget(val obj: JSONObject) {
    val badgePosition = obj.getStringWithDefault("badge_position", "left")
    val badges = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    val badges_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.invertedTextColor(node),
        backgroundColor = AppColor.contrastColor(node),
        cornerRadius = 18,
        padding = 1,
        alpha = null,
        padding_cutout_edgemask = 17
    )}
    val showMoreLink = obj.optLink("show_more_link")
    val showMoreText = obj.getStringWithDefault("show_more_text", "")
    val showMoreText_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.baseColor(node),
        cornerRadius = 10,
        padding = 1,
        alpha = null,
        padding_cutout_edgemask = 3
    )}
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.subtitleColor(node),
        cornerRadius = 14,
        padding = 1,
        alpha = null,
        padding_cutout_edgemask = 3
    )}
}
