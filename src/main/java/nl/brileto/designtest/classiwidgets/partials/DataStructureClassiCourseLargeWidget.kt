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
    val badge: DataStructureClassiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle (it) }
    val badge_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.invertedTextColor(node),
            backgroundColor = AppColor.highlightColor(node),
            textSize = 10,
            styleInt = Typeface.BOLD,
            padddingVertical = null,
            alignment = Gravity.CENTER
        ) }
    val image: String = getStringWithDefault(obj, "image", "")
    val image_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textSize = 150
        ) }
    val line1: String = getStringWithDefault(obj, "line1", "")
    val line1_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 14,
            styleInt = Typeface.BOLD,
            padddingVertical = null,
            alignment = Gravity.LEFT
        ) }
    val line2: String = getStringWithDefault(obj, "line2", "")
    val line2_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 14,
            styleInt = Typeface.BOLD,
            padddingVertical = null,
            alignment = Gravity.LEFT
        ) }
    val line2Icon: DataStructureClassiIconParticle? = obj.optJSONObject("line2_icon")?.let { DataStructureClassiIconParticle (it) }
    val line2Icon_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.baseColor(node),
            textSize = 20
        ) }
    val link: Link = optLink(obj, "link")
    val subtitle: String = getStringWithDefault(obj, "subtitle", "")
    val subtitle_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.baseColor(node),
            textSize = 14,
            styleInt = Typeface.BOLD,
            padddingVertical = null,
            alignment = Gravity.LEFT
        ) }
    val title: String = getStringWithDefault(obj, "title", "")
    val title_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 20,
            styleInt = Typeface.ITALIC,
            padddingVertical = null,
            alignment = Gravity.LEFT
        ) }
}
