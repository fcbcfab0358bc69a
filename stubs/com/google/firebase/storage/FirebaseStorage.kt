// Stands in for firebase-storage (com.google.firebase.storage.FirebaseStorage), not served: a bucket kept as files on local
// disk under the app's files dir (files/firebase-storage/<bucket>/<path>).
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(val app: FirebaseApp, internal val bucket: String) {

    internal val directory: File
        get() = File(app.applicationContext.filesDir, "firebase-storage/" + bucket.replace('/', '_'))

    val reference: StorageReference
        get() = StorageReference(this, emptyList())

    companion object {
        private val instances = mutableMapOf<String, FirebaseStorage>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseStorage {
            val bucket = app.options.storageBucket?.removePrefix("gs://")?.trimEnd('/') ?: "default-bucket"
            return synchronized(instances) { instances.getOrPut(app.name + "|" + bucket) { FirebaseStorage(app, bucket) } }
        }
    }
}
