/*
 * Parses each object in the JSON "punches" array into a punch particle when constructed.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiPunchCardContainerWidget(
    val obj: JSONObject
) {
    val punches = obj.getJSONObjectArray("punches").map { DataStructureClassiPunchParticle(it) }
}
