/*
 * Open base for all stats particles that reads the shared link and title; the scroll widget also
 * builds it directly for unknown types.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink

import org.json.JSONObject

open class DataStructureClassiStatsParticle(obj: JSONObject) {

    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
}
