/*
 * Builds a list of stats particles from "stats_items", in array order, and chooses each item's
 * class by its "widget-type" string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONException
import org.json.JSONObject

/**
 * org.json's getString throws JSONException when an item has no "widget-type", so one such item
 * fails the whole constructor.
 */
class DataStructureClassiStatsScrollWidget @Throws(JSONException::class) constructor(val obj: JSONObject) {

    val statsItems = obj.getJSONObjectArray("stats_items").map {

        if (it.getString("widget-type") == "classi_stats_amount_particle") {
            DataStructureClassiStatsAmountParticle(it)
        } else if (it.getString("widget-type") == "classi_stats_currency_particle") {
            DataStructureClassiStatsCurrencyParticle(it)
        } else if (it.getString("widget-type") == "classi_stats_icon_particle") {
            DataStructureClassiStatsIconParticle(it)
        } else if (it.getString("widget-type") == "classi_stats_number_particle") {
            DataStructureClassiStatsNumberParticle(it)
        } else if (it.getString("widget-type") == "classi_stats_percentage_particle") {
            DataStructureClassiStatsPercentageParticle(it)
        } else {
            // An unrecognised type is logged rather than thrown, and the item falls back to a base
            // particle that keeps only its title and link.
            AlmaLog.e(Exception("Unknown particle ${it.getString("widget-type")}"))
            DataStructureClassiStatsParticle(it)
        }

    }
}
