/*
 * Parses one person row from a JSONObject, with every field read in init. Image, subtitle and
 * title default to empty strings, and the image shape defaults to "round". The style lambdas are
 * evaluated later with a Node. Title and subtitle are both one line and left aligned, but differ
 * in size (18 vs 14) and in which AppColor color they use.
 */
package nl.brileto.designtest.classiwidgets.partials

import android.view.Gravity
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonWidget(val obj:JSONObject) {
    
    val image:String
    val image_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            font_size = 40
            )
    }
    val imageShape:String
    val link:Link
    val subtitle:String
    val subtitle_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.subtitleColor(it),
            font_size = 14,
            max_lines = 1,
            text_alignment = Gravity.LEFT
            )
    }
    val title:String
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.textColor(it),
            font_size = 18,
            max_lines = 1,
            text_alignment = Gravity.LEFT
            )
    }

    init {
        this.image = obj.getStringWithDefault("image", "")
        // The shape is kept as raw text, so any string in the JSON passes through unchanged rather
        // than being limited to "round".
        this.imageShape = obj.getStringWithDefault("image_shape", "round")
        this.link = obj.optLink("link")
        this.subtitle = obj.getStringWithDefault("subtitle", "")
        this.title = obj.getStringWithDefault("title", "")
    }
}
