/*
 * Background WorkManager job that fetches a JSON array of image URLs and warms Glide's disk cache
 * with each. It needs a session token and a "url" input, appends the default REST arguments as a
 * query string and sends a POST. Only a 200 response whose body starts with "[" is parsed. Each
 * entry is preloaded on the UI thread, with a one-permit semaphore keeping one load in flight at a
 * time. The permit is taken before each request and given back by the Glide listener on success or
 * failure. Every problem, including exceptions, ends as Result.failure().
 */
package nl.brileto.designtest.cache

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.utilities.AlmaLog
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class DownloadImagesOfflineWorker(val context: Context, val workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {

        try {
            // Without a token the job fails before any network access.
            if (!SessionManager.getInstance().hasToken()) {
                AlmaLog.e(RuntimeException("No token is set on offline work"))
                return Result.failure()
            }

            val url = workerParams.inputData.getString("url")

            // A missing or blank input fails the job at once.
            if (url.isNullOrBlank()) {
                return Result.failure()
            }

            val additionalData = RestClient.defaultArguments()
            // The arguments travel in the query string; no request body is written.
            val urlComplete = url + "?" + RestClient.queryStringFromHashmap(additionalData)
            AlmaLog.d("Service getting url " + urlComplete)

            val connection: HttpURLConnection = URL(urlComplete).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"

            // Reading responseCode sends the request; any status other than 200 falls through to
            // the failure at the end.
            if (connection.responseCode == 200) {
                val streamDat = connection.inputStream
                val resultFirst = streamDat.bufferedReader().use { it.readText() }  // defaults to UTF-8
                // Checking this before parsing means a non-array body is logged with its first 50
                // characters instead of failing inside JSONArray.
                if (!resultFirst.startsWith("[")) {
                    AlmaLog.e(RuntimeException("Service Invalid contents " + urlComplete + " " + resultFirst.take(50)))
                    return Result.failure()
                }

                val result = JSONArray(resultFirst)
                AlmaLog.d("Service list: " + result.length() + " images")
                // Allows only one image preload at a time
                val semaphore = Semaphore(1)
                (0 until result.length()).map {
                    index -> result.getString(index)
                }.forEach { url_row ->
                    if (!semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                        // If the previous preload has not reported back within 10 seconds, this
                        // exception is caught below and the job fails.
                        throw RuntimeException("Service, Could not acquire lock")
                    }
                    // The request is posted to the main thread while this worker thread goes on to
                    // wait for the next permit.
                    context.runOnUiThread {
                        Glide.with(context)
                                .load(url_row)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                        // Released on failure as well, so one bad URL does not
                                        // block the rest.
                                        semaphore.release()
                                        AlmaLog.d("Service, Could not get image " + url_row + " " + e?.message)

                                        return false
                                    }

                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        // Returning false in both callbacks leaves Glide's normal
                                        // result handling in place.
                                        semaphore.release()
                                        return false
                                    }
                                }).preload()
                    }
                }
                // Reached once every request has been started; the last preload may still be
                // running.
                return Result.success()
            }

            AlmaLog.d("Service Invalid offline data")
            return Result.failure()
        }
        catch (e : Exception) {
            AlmaLog.d("Service Exception")
            // Also covers the lock timeout and JSON parsing errors.
            AlmaLog.e(e)
            return Result.failure()
        }

    }
}
