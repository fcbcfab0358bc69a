/*
 * Holds the chat Firebase settings as Base64 text and decodes each field as a string on request.
 * ChatBuilder reads these values when it registers its Firebase app.
 */
package nl.brileto.designtest.chat.utilites

import android.util.Base64

data class KeyFile(private val storageBucket: String,
                   private val database: String,
                   private val apiKey: String) {

    fun getStorageBucket(): String {
        return String(Base64.decode(storageBucket, Base64.DEFAULT))
    }

    fun getDatabase(): String {
        return String(Base64.decode(database, Base64.DEFAULT))
    }

    fun getApiKey(): String {
        return String(Base64.decode(apiKey, Base64.DEFAULT))
    }

    companion object {
        /**
         * A new instance is built on every access.
         */
        val settings: KeyFile
            get() = KeyFile("cHVzaC1hY2NvdW50LTM5YmM2LmFwcHNwb3QuY29t",
                    "aHR0cHM6Ly9wdXNoLWFjY291bnQtMzliYzYuZmlyZWJhc2Vpby5jb20=",
                    "QUl6YVN5Q0k2dVNpQ0NxZ0huTEFqeG0wT2RCel9VNWdCUS13aW04")
    }
}
