package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingLargeWidget(val obj: JSONObject) {
    val badge = obj.optJSONObject("badge")?.let{ DataStructureClassiBadgeParticle(it) }
    val badge_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.invertedTextColor(node),
        backgroundColor = AppColor.highlightColor(node),
        cornerRadius = 10,
        padding = 1,
        padding_cutout_edgemask = 17
    )}
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }
    val buttons_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.baseColor(node),
        backgroundColor = AppColor.invertedTextColor(node),
        cornerRadius = 45
    )}
    val image = obj.getStringWithDefault("image", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.textColor(node),
        cornerRadius = 18,
        padding = 2,
        padding_cutout_edgemask = 3
    )}
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(
        foregroundColor = AppColor.textColor(node),
        cornerRadius = 32,
        padding = 2,
        padding_cutout_edgemask = 3
    )}
}
