/*
 * Reads calendar-widget settings from JSON once, in the constructor: a week range, a future flag,
 * a link, three week labels, and Widgets built by WidgetClassFinder from the "empty_widgets"
 * entries.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import org.json.JSONException
import org.json.JSONObject

class DataStructureClassiCalendarWidget @Throws(JSONException::class) constructor(val obj: JSONObject) {

    /**
     * Each entry goes to WidgetClassFinder.apply with a null second argument, and any exception it
     * throws escapes this constructor.
     */
    val emptyWidgets: List<Widget> = obj.getJSONObjectArray("empty_widgets").map { WidgetClassFinder.apply(it, null) }
    val future: Boolean = obj.optBoolean("future", true)
    val link: Link = obj.optLink("link")
    /**
     * When both keys are absent, the range runs from -53 to 53, which is 107 values inclusive.
     */
    val maxWeek: Int = obj.optInt("max_week", 53)
    val minWeek: Int = obj.optInt("min_week", -53)
    val textWeekCurrent: String = obj.getStringWithDefault("text_week_current", "")
    val textWeekNext: String = obj.getStringWithDefault("text_week_next", "")
    val textWeekPrevious: String = obj.getStringWithDefault("text_week_previous", "")
}
