/*
 * Stats particle subtype that adds an amount, a total and an unlimited-total flag to the base
 * title and link.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsAmountParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {

    val amount = obj.optInt("amount", 0)
    val total = obj.optInt("total", 0)
    val totalIsUnlimited = obj.optBoolean("total_is_unlimited", false)
}
