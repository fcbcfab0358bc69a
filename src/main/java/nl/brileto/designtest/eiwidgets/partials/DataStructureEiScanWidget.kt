/*
 * Reads a scan widget's link and submit name from its JSON object, passing an empty-string default
 * for the name.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiScanWidget(val obj: JSONObject) {
    val link = obj.optLink("link")
    val submit_name = obj.getStringWithDefault("submit_name", "")
}
