/*
 * Holds a grouped bar chart read from JSON. initial_scroll defaults to "left" and size to
 * "medium". There is one particle per entry of "values", in array order, and the x and y axes are
 * optional.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiGroupedBarChartWidget(
    val obj: JSONObject
) {
    val initialScroll: String =
        obj.getStringWithDefault("initial_scroll", "left")
    val size: String =
        obj.getStringWithDefault("size", "medium")
    val values: List<DataStructureClassiGroupedBarChartParticle> = obj.getJSONObjectArray("values")
        .map { particle ->
            DataStructureClassiGroupedBarChartParticle(particle)
        }
    /**
     * This is null when "x_axis" is not a JSON object, and the same holds for "y_axis" below.
     */
    val xAxis = obj.optJSONObject("x_axis")?.let {
        DataStructureClassiGroupedXAxisParticle(it)
    }
    val yAxis = obj.optJSONObject("y_axis")?.let {
        DataStructureClassiYAxisParticle(it)
    }
}
