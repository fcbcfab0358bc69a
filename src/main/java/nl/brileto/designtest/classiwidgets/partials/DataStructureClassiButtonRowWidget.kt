/*
 * Parses a button row: each object in the "buttons" array becomes a
 * DataStructureClassiButtonWidget, keeping the array's order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiButtonRowWidget (val obj: JSONObject) {

    val buttons: List<DataStructureClassiButtonWidget> =
            obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonWidget(it) }
}
