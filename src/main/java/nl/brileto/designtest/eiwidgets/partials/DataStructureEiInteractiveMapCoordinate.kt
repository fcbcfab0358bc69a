/*
 * Holds an x/y point from JSON; a missing or non-numeric axis reads as 0.0.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiInteractiveMapCoordinate(val obj: JSONObject) {

    val x: Double = obj.optDouble("x", 0.0)
    val y: Double = obj.optDouble("y", 0.0)
}
