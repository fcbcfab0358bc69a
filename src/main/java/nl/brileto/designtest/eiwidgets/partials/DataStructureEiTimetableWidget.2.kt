/*
 * Maps timetable JSON to start, end, line and time block settings; missing numbers become 0 and
 * the line flag false.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureEiTimetableWidget(val obj: JSONObject) {
    val enableLine = obj.optBoolean("enable_line", false)
    val end = obj.optInt("end", 0)
    val lineColor = obj.optColor("line_color")
    val linePosition = obj.optInt("line_position", 0)
    val start = obj.optInt("start", 0)
    val timeBlockColor = obj.optColor("time_block_color")
    val timeBlockSize = obj.optInt("time_block_size", 0)
    /**
     * Fixed at 1.5, not read from the JSON.
     */
    val visibleRows = 1.5
}
