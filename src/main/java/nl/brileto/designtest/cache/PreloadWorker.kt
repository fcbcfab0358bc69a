/*
 * Runs one background preload as a WorkManager job: it finds a pending request in
 * Async.tempLinkContainer by the "item_uuid" input value, fetches its link as plain text through
 * RestClient's background connection, and stores the parsed JSON with Async.setContent when the
 * request is still active. The session token is checked before the lookup, before the fetch and
 * again when the response arrives. A missing token, missing request, failed call or thrown
 * exception resolves the job with Result.failure().
 */
package nl.brileto.designtest.cache

import android.content.Context
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async
import org.json.JSONObject

class PreloadWorker(val context: Context, val workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

    @Suppress("UNCHECKED_CAST")
    override fun startWork(): ListenableFuture<Result> {
        // The job ends only when callback.set is called, so each branch must call it once; the
        // lambda's returned string is just the future's debug label.
        return CallbackToFutureAdapter.getFuture(CallbackToFutureAdapter.Resolver { callback ->
            try {
                if (!SessionManager.getInstance().hasToken()) {
                    AlmaLog.d(RuntimeException("No token is set on offline work"))
                    callback.set(Result.failure())
                } else {
                    val key = workerParams.inputData.getString("item_uuid")
                    // A null or unknown key finds no request, which fails the job below.
                    val request: Async.PreloadRequest? = Async.tempLinkContainer[key]

                    AlmaLog.d("Service preload link " + request?.link);
                    if (request == null) {
                        callback.set(Result.failure())

                    } else {
                        val data = FormData()
                        data.put("no_logging", "true")
                        data.put("verbose", "false")

                        if (SessionManager.getInstance().hasToken()) {

                            RestClient.getBackgroundConnection().getplain(request.link, data, object : RestClient.ResponseStringCallback {
                                override fun success(response: String) {
                                    // The response arrives asynchronously, so the token is checked
                                    // again; if the session ended meanwhile, nothing is cached and
                                    // the job fails.
                                    if (SessionManager.getInstance().hasToken()) {
                                        // An inactive request still succeeds; only the cache write
                                        // is skipped.
                                        if (request.active) Async.setContent(request.link, JSONObject(response), request.deltaTime)
                                        callback.set(Result.success())
                                    } else {
                                        callback.set(Result.failure())
                                    }
                                }

                                override fun fail(error: Exception) {
                                    AlmaLog.d("RX Fail " + request.link + " ->  " + Thread.currentThread() + " == " + Looper.getMainLooper())
                                    callback.set(Result.failure())
                                }
                            })
                        } else {
                            callback.set(Result.failure())
                        }
                    }
                }
            } catch (e: Exception) {
                AlmaLog.e(e)
                AlmaLog.d("Service Exception")
                callback.set(Result.failure())
            }
            "test"
        })
    }
}
