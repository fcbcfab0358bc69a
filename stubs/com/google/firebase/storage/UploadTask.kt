// Stands in for firebase-storage's UploadTask (com.google.firebase.storage.UploadTask): copies a Uri's content into the local
// bucket on a background thread, reporting progress, success and failure on the main looper.
package com.google.firebase.storage

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.util.concurrent.Executor

class UploadTask internal constructor(private val target: StorageReference, private val source: Uri) : Task<UploadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long, val totalByteCount: Long)

    private val completion = TaskCompletionSource<TaskSnapshot>()
    private val inner: Task<TaskSnapshot> = completion.task
    private val progressListeners = mutableListOf<OnProgressListener<in TaskSnapshot>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    internal fun start() {
        val context = target.storage.app.applicationContext
        Thread {
            try {
                val resolver = context.contentResolver
                val total = if (source.scheme == "file") File(source.path ?: "").length()
                else resolver.openAssetFileDescriptor(source, "r")?.use { it.length } ?: -1L
                val out = target.file
                out.parentFile?.mkdirs()
                val input = resolver.openInputStream(source) ?: throw StorageException("Could not open $source")
                var done = 0L
                input.use { ins ->
                    out.outputStream().use { os ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = ins.read(buffer)
                            if (n < 0) break
                            os.write(buffer, 0, n)
                            done += n
                            progress(TaskSnapshot(target, done, total))
                        }
                    }
                }
                val result = TaskSnapshot(target, done, if (total < 0) done else total)
                mainHandler.post { completion.setResult(result) }
            } catch (e: Exception) {
                target.file.delete()
                val error = e as? StorageException ?: StorageException(e.message ?: e.toString(), StorageException.ERROR_UNKNOWN, e)
                mainHandler.post { completion.setException(error) }
            }
        }.start()
    }

    private fun progress(snapshot: TaskSnapshot) {
        val listeners = synchronized(progressListeners) { progressListeners.toList() }
        mainHandler.post { listeners.forEach { it.onProgress(snapshot) } }
    }

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask {
        synchronized(progressListeners) { progressListeners += listener }
        return this
    }

    override fun isComplete(): Boolean = inner.isComplete
    override fun isSuccessful(): Boolean = inner.isSuccessful
    override fun isCanceled(): Boolean = inner.isCanceled
    override fun getResult(): TaskSnapshot? = inner.result
    override fun <X : Throwable?> getResult(exceptionType: Class<X>): TaskSnapshot? = inner.getResult(exceptionType)
    override fun getException(): Exception? = inner.exception

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { inner.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { inner.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { inner.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener): UploadTask = apply { inner.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): UploadTask = apply { inner.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): UploadTask = apply { inner.addOnFailureListener(activity, listener) }
    override fun addOnCompleteListener(listener: OnCompleteListener<TaskSnapshot>): UploadTask = apply { inner.addOnCompleteListener(listener) }
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TaskSnapshot>): UploadTask = apply { inner.addOnCompleteListener(executor, listener) }
    override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TaskSnapshot>): UploadTask = apply { inner.addOnCompleteListener(activity, listener) }
    override fun addOnCanceledListener(listener: OnCanceledListener): UploadTask = apply { inner.addOnCanceledListener(listener) }
    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): UploadTask = apply { inner.addOnCanceledListener(executor, listener) }
    override fun addOnCanceledListener(activity: Activity, listener: OnCanceledListener): UploadTask = apply { inner.addOnCanceledListener(activity, listener) }

    override fun <R> continueWith(continuation: Continuation<TaskSnapshot, R>): Task<R> = inner.continueWith(continuation)
    override fun <R> continueWith(executor: Executor, continuation: Continuation<TaskSnapshot, R>): Task<R> = inner.continueWith(executor, continuation)
    override fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = inner.continueWithTask(continuation)
    override fun <R> continueWithTask(executor: Executor, continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = inner.continueWithTask(executor, continuation)
    override fun <R> onSuccessTask(continuation: SuccessContinuation<TaskSnapshot, R>): Task<R> = inner.onSuccessTask(continuation)
    override fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<TaskSnapshot, R>): Task<R> = inner.onSuccessTask(executor, continuation)
}
