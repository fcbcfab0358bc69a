/*
 * Holds one group of a grouped bar chart, read from JSON: a list of bar values, an optional color
 * and a title.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getDoubleArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureClassiGroupedBarChartParticle(
    val obj: JSONObject
) {
    val bars: List<Double> = obj.getDoubleArray("bars")
    /**
     * The type is nullable, so any reader must handle a missing color.
     */
    val color: AppColor? = obj.optColor("color")
    val title: String =
        obj.getStringWithDefault("title", "")
}
