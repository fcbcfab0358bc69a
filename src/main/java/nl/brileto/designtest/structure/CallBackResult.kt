/*
 * Parses a callback response into an optional result object, a message and a list of page actions
 * built with PageAction.fromJson.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.datastructures.PageAction
import org.json.JSONObject

class CallBackResult(json: JSONObject) {

    val result: JSONObject?
    val message: String?
    val actions: List<PageAction>

    init {
        result = json.optJSONObject("result")
        message = json.optString("message")
        actions = json.getJSONObjectArray("actions").map(PageAction.Companion::fromJson)
    }

}
