/*
 * Holds the data for an input that cycles through options. All fields are read from its JSON
 * object once, at construction, and are read-only. The options array becomes a list of option
 * particles. The three style fields are functions that build a new WidgetStyle from the Node
 * passed in on each call, so the colour can follow that node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

// ---------------------------
// Specific classi consumer, an input that cycles through options
// ---------------------------
class DataStructureClassiInputCycleInfoWidget( val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val line1 = obj.getStringWithDefault("line1", "")
    /**
     * Uses the same settings as subtitle_style: subtitle colour, size 14, one line and alignment
     * 3.
     */
    val line1_style: (Node) -> WidgetStyle = {animatingNode ->  WidgetStyle(AppColor.subtitleColor(animatingNode),font_size= 14, max_lines = 1, font_appearance = null, text_alignment = 3)}
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * Makes one particle per array entry and keeps the array order.
     */
    val options = obj.getJSONObjectArray("options").map { DataStructureClassiInputCycleOptionParticle(it) }
    /**
     * Is false when the key is missing or does not hold a boolean.
     */
    val state = obj.optBoolean("state", false)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (Node) -> WidgetStyle = { animatingNode -> WidgetStyle(AppColor.subtitleColor(animatingNode),font_size= 14, max_lines = 1, font_appearance = null, text_alignment = 3)}
    val title = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { animatingNode ->WidgetStyle(AppColor.textColor(animatingNode),font_size= 18, max_lines = 1, font_appearance = null, text_alignment = 3)}
    val value = obj.getStringWithDefault("value", "")
}
