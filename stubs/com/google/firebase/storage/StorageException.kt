// Stands in for firebase-storage's StorageException (com.google.firebase.storage.StorageException).
package com.google.firebase.storage

import com.google.firebase.FirebaseException

class StorageException(message: String, val errorCode: Int = ERROR_UNKNOWN, cause: Throwable? = null) : FirebaseException(message, cause) {
    companion object {
        const val ERROR_UNKNOWN = -13000
        const val ERROR_OBJECT_NOT_FOUND = -13010
    }
}
