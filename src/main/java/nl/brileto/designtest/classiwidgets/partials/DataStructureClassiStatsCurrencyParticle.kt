/*
 * Stats particle subtype that adds an integer amount and a currency string to the base title and
 * link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiStatsCurrencyParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {

    val amount = obj.optInt("amount", 0)
    val currency = obj.getStringWithDefault("currency", "")
}
