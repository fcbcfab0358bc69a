// Stands in for firebase-storage's OnProgressListener (com.google.firebase.storage.OnProgressListener).
package com.google.firebase.storage

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}
