/*
 * Parses a lesson input widget from one JSON object into read-only properties. Each property is
 * filled once, as the constructor runs, in declaration order. Entries of the options array become
 * DataStructureClassiInputCycleOptionParticle instances. Title styling is held as a lambda because
 * its colour depends on a Node supplied later.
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

class DataStructureClassiInputLessonWidget(val obj:JSONObject){
    val image:String = obj.getStringWithDefault("image", "")
    val line1:String = obj.getStringWithDefault("line1", "")
    val link:Link = obj.optLink("link")
    val onchange:Link = obj.optLink("onchange")
    val onfocusClearGroup:String = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * Options are wrapped in array order, and any exception thrown by an option's constructor
     * propagates out of this widget's constructor.
     */
    val options:List<DataStructureClassiInputCycleOptionParticle> = obj.getJSONObjectArray("options").map{
        return@map DataStructureClassiInputCycleOptionParticle(it)
    }
    val state:Boolean = obj.optBoolean("state", false)
    val submit_name:String = obj.getStringWithDefault("submit_name", "")
    val subtitle:String = obj.getStringWithDefault("subtitle", "")
    val title:String = obj.getStringWithDefault("title", "")
    /**
     * Runs on every call and builds a new WidgetStyle, so the text colour follows whichever Node
     * is passed in; size 18, at most two lines.
     */
    val title_style:(Node) -> WidgetStyle = {
        WidgetStyle(text_color = AppColor.textColor(it), font_size = 18, max_lines = 2, font_appearance = null, text_alignment = 3)
    }
    val value:String = obj.getStringWithDefault("value", "")
}
