/*
 * Stats particle subtype that adds one integer, which is 0 when "number" is missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsNumberParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {

    val number = obj.optInt("number", 0)
}
