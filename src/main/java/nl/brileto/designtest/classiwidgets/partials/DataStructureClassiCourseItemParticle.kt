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
    val button: DataStructureClassiButtonParticle? = obj.optJSONObject("button")?.let { DataStructureClassiButtonParticle (it) }
    val button_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.invertedTextColor(node),
            backgroundColor = AppColor.baseColor(node),
            textSize = 12,
            styleInt = Typeface.BOLD,
            alignment = Gravity.CENTER
        ) }
    val image: String = getStringWithDefault(obj, "image", "")
    val image_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textSize = 140
        ) }
    val link: Link = optLink(obj, "link")
    val subtitle: String = getStringWithDefault(obj, "subtitle", "")
    val subtitle_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.baseColor(node),
            textSize = 16,
            styleInt = Typeface.BOLD
        ) }
    val title: String = getStringWithDefault(obj, "title", "")
    val title_style: ((Node) -> WidgetStyle) = { node ->
        WidgetStyle(
            textColor = AppColor.textColor(node),
            textSize = 18,
            styleInt = Typeface.BOLD,
            alignment = Gravity.LEFT
        ) }
}
