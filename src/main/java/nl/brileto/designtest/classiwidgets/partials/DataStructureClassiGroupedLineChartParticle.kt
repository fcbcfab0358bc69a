/*
 * Holds one series of a grouped line chart, read from JSON: its values, an optional color and a
 * title. It has the same fields as the bar chart particle, but its list is named "values".
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getDoubleArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureClassiGroupedLineChartParticle(
    val obj: JSONObject
) {
    val color: AppColor? = obj.optColor("color")
    val title: String =
        obj.getStringWithDefault("title", "")
    val values: List<Double> = obj.getDoubleArray("values")
}
