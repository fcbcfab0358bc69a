// Stands in for firebase-database's FirebaseDatabase (com.google.firebase.database.FirebaseDatabase), not served: one in-memory
// database per (FirebaseApp, url), shared by all its instances, so every user signed in during a run sees the same data.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor(val app: FirebaseApp, internal val repo: Repo) {

    val reference: DatabaseReference
        get() = DatabaseReference(repo, emptyList())

    fun getReference(path: String): DatabaseReference = DatabaseReference(repo, Path.split(path))

    /** Data lives in memory for the whole run; there is nothing else to persist. */
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    /** Writes are applied at once, so none are ever outstanding. */
    fun purgeOutstandingWrites() {}

    companion object {
        private val instances = mutableMapOf<Repo, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase =
            getInstance(app, app.options.databaseUrl ?: "https://${app.options.projectId ?: app.name}.firebaseio.com")

        private fun getInstance(app: FirebaseApp, url: String): FirebaseDatabase {
            val repo = Repo.get(app.name, url)
            return synchronized(instances) { instances.getOrPut(repo) { FirebaseDatabase(app, repo) } }
        }
    }
}
