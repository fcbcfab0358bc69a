/*
 * Stats particle subtype that adds an integer percentage, which is 0 when the key is missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsPercentageParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {

    val percentage = obj.optInt("percentage", 0)
}
