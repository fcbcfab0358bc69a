/*
 * Keeps the app token, container token, event URL and authenticate JSON in default shared
 * preferences, with an in-memory copy in front. load fills the copy on first read. save writes
 * only when the session differs from the copy. Both forget methods clear the copy, so the next
 * load reads storage again.
 */
package nl.brileto.designtest.utilities

import android.content.SharedPreferences
import android.preference.PreferenceManager

import nl.brileto.designtest.AppController

class PermanentStorage {

    data class Session(val appToken: String?, val containerToken: String?, val eventUrl: String?, val authenticateJson: String?)

    private var cache: Session? = null

    fun save(session: Session) {
        // Data class equality compares all four fields, so saving an identical session skips the
        // write.
        if (cache != session) {
            cache = session
            PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit().apply {
                // Putting a null string removes that key in SharedPreferences, and load then reads
                // it back as null.
                putString("token", session.appToken)
                putString("container_token", session.containerToken)
                putString("event_url", session.eventUrl)
                putString("authenticate_json", session.authenticateJson)
                apply()
            }
        }
    }

    fun forget() {
        PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit().apply {
            // container_token and authenticate_json are left in storage here.
            remove("event_url")
            remove("token")
            apply()
        }
        cache = null
    }

    fun forgetContainer() {
        PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit().apply {
            remove("container_token")
            apply()
        }
        cache = null
    }

    fun load(): Session {
        var local = cache
        if (local == null) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.instance)
            val token = sharedPreferences.getOptionalString("token")
            val container_token = sharedPreferences.getOptionalString("container_token")
            val eventUrl = sharedPreferences.getOptionalString("event_url")
            val authenticateJson = sharedPreferences.getOptionalString("authenticate_json")
            local = Session(token, container_token, eventUrl, authenticateJson)
            cache = local
        }
        return local
    }

    /**
     * Returns null for a missing key, a blank value or the literal text "null". For example, a
     * stored " " or "null" both load as null, while "abc" loads unchanged.
     */
    private fun SharedPreferences.getOptionalString(key: String) = if (contains(key) && getString(key, "").isNotBlank() && getString(key, "") != "null") getString(key, "") else null
}
