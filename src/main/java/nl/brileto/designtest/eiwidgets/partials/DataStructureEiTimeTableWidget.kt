/*
 * Reads only a title string from the time table widget's JSON, with an empty-string default.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiTimeTableWidget(val obj: JSONObject) {
    val title = obj.getStringWithDefault("title", "")
}
