package nl.brileto.designtest.actions

import com.crashlytics.android.answers.CustomEvent

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

/**
 * Kinds of follow-up actions a link can carry (e.g. its "on_next")
 */
class ActionType {

    /** An analytics event: {"event": name, "attributes": {key: value}} */
    data class Tracking(val event: String, val attributes: Map<String, String>) {
        companion object {
            fun fromJSON(json: JSONObject?): Tracking? {
                if (json == null || !json.has("event")) return null
                val attributes = json.optJSONObject("attributes")
                val map = attributes?.keys()?.asSequence()?.associateWith { attributes.optString(it) } ?: emptyMap()
                return Tracking(json.getString("event"), map)
            }

            fun track(tracking: Tracking, dep: ActionHandler.DepInjection, done: () -> Unit) {
                val event = CustomEvent(tracking.event).putCustomAttribute("Link", dep.link.full_url)
                tracking.attributes.forEach { (key, value) -> event.putCustomAttribute(key, value) }
                AlmaLog.event(event)
                done()
            }
        }
    }
}
