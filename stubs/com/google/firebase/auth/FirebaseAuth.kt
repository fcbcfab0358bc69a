// Stands in for firebase-auth (com.google.firebase.auth.FirebaseAuth), not served: signs in locally as the user a custom
// token names (the `uid` claim of the JWT payload; a token that is no JWT is taken as the uid itself).
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject

class FirebaseAuth private constructor(val app: FirebaseApp) {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        if (token.isBlank()) return Tasks.forException(IllegalArgumentException("Given String is empty or null"))
        val user = FirebaseUser(uidOf(token))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instances = mutableMapOf<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) { instances.getOrPut(app.name) { FirebaseAuth(app) } }

        private fun uidOf(token: String): String {
            val parts = token.split('.')
            if (parts.size == 3) {
                try {
                    val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8))
                    val uid = payload.optString("uid", "")
                    if (uid.isNotEmpty()) return uid
                } catch (e: Exception) {
                    // not a readable JWT: the token itself names the user
                }
            }
            return token
        }
    }
}
