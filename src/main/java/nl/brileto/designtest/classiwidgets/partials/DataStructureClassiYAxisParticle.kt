/*
 * Parses a Y-axis title, prefix and postfix, plus a numeric min and max range; optDouble falls
 * back to 0.0 when either bound is missing or non-numeric.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiYAxisParticle(val obj: JSONObject) {
    val title: String = obj.getStringWithDefault("title", "")
    val min: Double = obj.optDouble("min", 0.0)
    val max: Double = obj.optDouble("max", 0.0)
    val prefix: String = obj.getStringWithDefault("prefix", "")
    val postfix: String = obj.getStringWithDefault("postfix", "")
}
