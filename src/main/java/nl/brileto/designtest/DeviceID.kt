package nl.brileto.designtest

import android.content.Context
import java.util.UUID

/**
 * A stable identifier for this installation, made once and kept in the shared preferences.
 */
object DeviceID {
    private const val PREFERENCES = "DeviceIDStorage"
    private const val KEY = "unique_id"

    @Synchronized
    fun uniqueID(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val stored = preferences.getString(KEY, null)
        if (stored != null) {
            return stored
        }
        val id = UUID.randomUUID().toString()
        preferences.edit().putString(KEY, id).apply()
        return id
    }
}
