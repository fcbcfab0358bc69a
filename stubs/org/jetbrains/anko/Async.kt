// Stands in for Anko (org.jetbrains.anko, anko-commons 0.10.x): doAsync / uiThread / AnkoAsyncContext, Context.runOnUiThread.
@file:JvmName("AnkoAsync")
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a doAsync block, held weakly so that a gone activity/fragment is not kept alive. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

internal object BackgroundExecutor {
    var executor: ExecutorService = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
    fun <T> submit(task: () -> T): Future<T> = executor.submit<T> { task() }
}

/** Runs [f] on the main thread with the receiver, unless the receiver is gone (collected, finishing activity, detached fragment). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(ref)
    } else {
        mainHandler.post {
            val r = weakRef.get()
            if (r != null && !(r is Activity && r.isFinishing) && !(r is Fragment && (r.isDetached || r.activity == null))) f(r)
        }
    }
    return true
}

/** Runs [task] on a background executor; an exception is handed to [exceptionHandler], else logged (as Anko's crash logger does). */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            if (exceptionHandler != null) {
                exceptionHandler(thr)
            } else {
                Log.e("Anko", "doAsync task failed", thr)
            }
        }
    }
}

/** Runs [f] on the main thread with the Context as receiver. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else mainHandler.post { f() }
}
