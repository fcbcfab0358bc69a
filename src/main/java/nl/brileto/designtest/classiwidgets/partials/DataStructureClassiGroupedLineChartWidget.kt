/*
 * Parses a grouped line chart's JSON object into typed fields when the object is built: scroll
 * start and size strings, one particle per entry of the values array, and optional x and y axis
 * particles.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiGroupedLineChartWidget(val obj: JSONObject) {
    val initialScroll = obj.getStringWithDefault("initial_scroll", "left")
    val size = obj.getStringWithDefault("size", "medium")
    val values = obj.getJSONObjectArray("values").map { DataStructureClassiGroupedLineChartParticle(it) }
    /**
     * optJSONObject gives null when the key is absent or not an object, so both axes may be null.
     */
    val xAxis = obj.optJSONObject("x_axis")?.let{ DataStructureClassiGroupedXAxisParticle(it) }
    val yAxis = obj.optJSONObject("y_axis")?.let{ DataStructureClassiYAxisParticle(it) }
}
