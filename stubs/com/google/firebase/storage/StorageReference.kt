// Stands in for firebase-storage's StorageReference (com.google.firebase.storage.StorageReference): a file in the local bucket.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

class StorageReference internal constructor(val storage: FirebaseStorage, private val segments: List<String>) {

    internal val file: File
        get() = File(storage.directory, segments.joinToString(File.separator))

    fun child(pathString: String): StorageReference = StorageReference(storage, segments + pathString.split('/').filter { it.isNotEmpty() })

    /** Copies the content of [uri] into the bucket, in the background. */
    fun putFile(uri: Uri): UploadTask = UploadTask(this, uri).also { it.start() }

    /** A file:// Uri of the stored file. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(StorageException("Object does not exist at location.", StorageException.ERROR_OBJECT_NOT_FOUND))

    fun delete(): Task<Void> = if (file.isFile && file.delete()) Tasks.forResult(null)
        else Tasks.forException(StorageException("Object does not exist at location.", StorageException.ERROR_OBJECT_NOT_FOUND))

    override fun equals(other: Any?): Boolean = other is StorageReference && other.storage === storage && other.segments == segments

    override fun hashCode(): Int = segments.hashCode()

    override fun toString(): String = "gs://${storage.bucket}/" + segments.joinToString("/")
}
