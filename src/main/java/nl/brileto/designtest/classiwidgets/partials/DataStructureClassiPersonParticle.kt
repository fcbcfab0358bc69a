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
            textColor = AppColor.invertedTextColor(it),
            backgroundColor = AppColor.brandBackground(it),
            textSize = 20
            )
    }
    val image:String
    val image_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            textSize = 80
            )
    }
    val link:Link
    val smallIcons:List<DataStructureClassiIconParticle>
    val smallIcons_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            textSize = 14
            )
    }
    val title:String
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.subtitleColor(it),
            textSize = 14,
            textSingleLine = 2,
            textVerticalAlignment = Gravity.CENTER
            )
    }

    init {
        this.bigIcon = obj.optJSONObject("big_icon")?.let { DataStructureClassiIconParticle(it) }
        this.image = obj.getStringWithDefault("image", "")
        this.link = obj.optLink("link")
        this.smallIcons = obj.getJSONObjectArray("small_icons").map { DataStructureClassiIconParticle(it) }
        this.title = obj.getStringWithDefault("title", "")
    }
}
