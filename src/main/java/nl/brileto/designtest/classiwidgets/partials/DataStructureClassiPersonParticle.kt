/*
 * Parses one person entry from a JSONObject, reading every field once in the init block so the
 * object is complete when the constructor returns. A missing "image" or "title" becomes an empty
 * string. The style lambdas are not run at parse time: a caller passes a Node to get a
 * WidgetStyle. The bigIcon and title styles take their colors from AppColor for that node, while
 * the image and smallIcons styles set only a font size.
 */
package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonParticle(val obj:JSONObject) {
    
    val bigIcon:DataStructureClassiIconParticle?
    val bigIcon_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.invertedTextColor(it),
            background_color = AppColor.brandBackground(it),
            font_size = 20
            )
    }
    val image:String
    val image_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            font_size = 80
            )
    }
    val link:Link
    val smallIcons:List<DataStructureClassiIconParticle>
    val smallIcons_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            font_size = 14
            )
    }
    val title:String
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.subtitleColor(it),
            font_size = 14,
            max_lines = 2,
            text_alignment = Gravity.CENTER
            )
    }

    init {
        // optJSONObject yields null when "big_icon" is absent or not an object, so the let is
        // skipped and bigIcon stays null.
        this.bigIcon = obj.optJSONObject("big_icon")?.let { DataStructureClassiIconParticle(it) }
        this.image = obj.getStringWithDefault("image", "")
        this.link = obj.optLink("link")
        // Each object that getJSONObjectArray returns for "small_icons" becomes its own icon
        // particle, keeping the array order.
        this.smallIcons = obj.getJSONObjectArray("small_icons").map { DataStructureClassiIconParticle(it) }
        this.title = obj.getStringWithDefault("title", "")
    }
}
