/*
 * Turns one JSON object into a track entry's content: icons, an image, a title, three text lines,
 * a link, and two optional buttons and a badge, all read once when the object is built. Most
 * fields have a style lambda that takes a Node, so colors come from that node each time the lambda
 * runs, not from the JSON.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiTrackWidget(val obj: JSONObject) {
    val icons:
            List<DataStructureClassiIconParticle> = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    /**
     * The node argument is ignored, so the image style is the same for every node; only the third
     * constructor argument is set.
     */
    val image_style = {
        node: Node -> WidgetStyle(null, null, 60, null, null, null)
    }
    val title: String = obj.getStringWithDefault("title", "")
    val title_style = {
        node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, 2, null, 3)
    }
    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style = {
        node: Node -> WidgetStyle(AppColor.subtitleColor(node), null, 14, 1, null, 3)
    }
    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style = {
        node: Node -> WidgetStyle(AppColor.subtitleColor(node), null, 14, 1, null, 3)
    }
    val line3: String = obj.getStringWithDefault("line3", "")
    val line3_style = {
        node: Node -> WidgetStyle(AppColor.placeholderColor(node), null, 14, 1, null, 3)
    }
    val link: Link = obj.optLink("link")
    /**
     * optJSONObject yields null when the key is absent or not a JSON object, so the button stays
     * null instead of throwing; the bottom button and badge below behave the same.
     */
    val topRightButton: DataStructureClassiButtonParticle? = obj.optJSONObject("top_right_button")?.let {
        o: JSONObject -> DataStructureClassiButtonParticle(o)
    }
    /**
     * Uses the three-argument WidgetStyle constructor, unlike the six-argument styles around it.
     */
    val topRightButton_style = {
        node: Node -> WidgetStyle(AppColor.baseColor(node), AppColor.backgroundColor(node), 45)
    }
    val bottomRightButton: DataStructureClassiButtonParticle? = obj.optJSONObject("bottom_right_button")?.let {
        o: JSONObject -> DataStructureClassiButtonParticle(o)
    }
    val bottomRightButton_style = {
        node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.placeholderColor(node), 12, 1, null, 17)
    }
    val bottomRightBadge: DataStructureClassiBadgeParticle? = obj.optJSONObject("bottom_right_badge")?.let {
        o: JSONObject -> DataStructureClassiBadgeParticle(o)
    }
    val bottomRightBadge_style = {
        node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.placeholderColor(node), 10, 1, null, 17)
    }
}
