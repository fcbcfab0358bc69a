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
            textSize = 40
            )
    }
    val imageShape:String
    val link:Link
    val subtitle:String
    val subtitle_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.subtitleColor(it),
            textSize = 14,
            textSingleLine = 1,
            textVerticalAlignment = Gravity.LEFT
            )
    }
    val title:String
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.textColor(it),
            textSize = 18,
            textSingleLine = 1,
            textVerticalAlignment = Gravity.LEFT
            )
    }

    init {
        this.image = obj.getStringWithDefault("image", "")
        this.imageShape = obj.getStringWithDefault("image_shape", "round")
        this.link = obj.optLink("link")
        this.subtitle = obj.getStringWithDefault("subtitle", "")
        this.title = obj.getStringWithDefault("title", "")
    }
}
