/*
 * Turns each entry of the JSON buttons array into a start page item, keeping a header image string
 * beside them.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiStartpage(val obj: JSONObject) {
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureEiStartpageItem(it) }
    val headerImage = obj.getStringWithDefault("header_image", "")
}
