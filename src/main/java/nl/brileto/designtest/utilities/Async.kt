/*
 * Schedules background work through WorkManager and wraps a cache database held by AppController.
 * An eligible internal link whose cached content is missing or stale is stored in
 * tempLinkContainer under a random uuid, and a PreloadWorker job is enqueued that carries only
 * that uuid. Any other link that implements PreloadInterface runs its own async work instead. The
 * read, write and remove helpers log exceptions rather than throw them. The two offline download
 * starters cancel earlier work with the same tag before they enqueue a new request.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID
import java.util.concurrent.TimeUnit
import nl.brileto.designtest.AppController
import nl.brileto.designtest.cache.DownloadImagesOfflineWorker
import nl.brileto.designtest.cache.DownloadOfflineWorker
import nl.brileto.designtest.cache.PreloadWorker
import nl.brileto.designtest.link.PreloadInterface
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

object Async {
    /**
     * Shared with the preload worker: it maps the uuid sent as work input to the full
     * PreloadRequest, because WorkManager Data holds only simple values such as strings.
     */
    val tempLinkContainer: MutableMap<String, PreloadRequest> = mutableMapOf()

    fun clearCache() {
        try {
            // Cancels every WorkManager job, not only preload jobs, and then evicts the whole
            // cache.
            WorkManager.getInstance().cancelAllWork()
            AppController.getInstance()?.cacheDatabase?.evictAll()
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    fun addToQueue(link: Link, context: Context) {
        // Links whose url contains "/like/", in any letter case, are never preloaded.
        if (link.preloading && link.equalsType(Link.Types.InternLink) && !link.url.contains("/like/", true)) {
            val time = System.currentTimeMillis() / 1000
            val deltaTime = time - link.preloading_time
            val content = getContent(link)

            // A preloading_time of -1 means the link is queued only when nothing is cached for it.
            if (link.preloading_time == -1) {
                if (content == null)
                    putInQueue(PreloadRequest(link, "???", -1))
            } else {
                if (content != null) {
                    // With cached content present, the link is queued only when preloading_time +
                    // 5 <= deltaTime. For example, time 1000 and preloading_time 100 give
                    // deltaTime 900, and 105 <= 900, so it queues; preloading_time 600 gives
                    // deltaTime 400, and 605 > 400, so it does not.
                    if (time >= link.preloading_time && link.preloading_time + 5 <= deltaTime)
                        putInQueue(PreloadRequest(link, "???", deltaTime))
                } else {
                    putInQueue(PreloadRequest(link, "???", deltaTime))
                }
            }
        } else {
            // Links that are not eligible for the preload queue can still run their own work here.
            if (link is PreloadInterface) {
                link.runAsync(context)
            }
        }
    }

    private fun putInQueue(queueItem: PreloadRequest) {
        AlmaLog.d("Cache ADDED to queue " + queueItem.link.url)

        val constraints = Constraints.Builder()
        constraints.setRequiredNetworkType(NetworkType.NOT_ROAMING)
        // setTriggerContentMaxDelay exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            constraints.setTriggerContentMaxDelay(5, TimeUnit.MINUTES)
        }

        // The worker looks the request up in tempLinkContainer by this uuid
        val data = Data.Builder()
        val uuid = UUID.randomUUID().toString()
        // The entry must be stored before the enqueue so the worker can find it by uuid.
        tempLinkContainer[uuid] = queueItem
        data.putString("item_uuid", uuid)

        // A failed job is retried with linear backoff based on 5 minutes.
        val saveRequest = OneTimeWorkRequest.Builder(PreloadWorker::class.java)
                .setConstraints(constraints.build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .setInputData(data.build())
                .addTag("preload")
                .build()

        WorkManager
                .getInstance()
                .enqueue(saveRequest)
    }

    /**
     * Returns null when AppController, its cacheDatabase or the read is missing, or when the read
     * throws.
     */
    fun getContent(link: Link): CacheObject? = try {
        AppController.getInstance()?.cacheDatabase?.readFromDB(link.url)
    } catch (e: Exception) {
        AlmaLog.e(Exception("get content", e))
        null
    }

    fun removeLink(link: Link) {
        try {
            AppController.getInstance()?.cacheDatabase?.remove(link.url)
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    fun setContent(link: Link, cacheObject: JSONObject, timeout: Long = -1) {
        try {
            // The hash comes from the JSON "hash" field, or is empty when that field is absent.
            // The prio is set to 0 here instead of the default 2.
            AppController.getInstance()?.cacheDatabase?.saveToDB(CacheObject(link.url, cacheObject.optString("hash", ""), cacheObject.toString(), timeout, 0))
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    /**
     * active is the only mutable field, so it can be changed after the request is queued.
     */
    data class PreloadRequest(val link: Link, val target: String, val deltaTime: Long, var active: Boolean = true)

    data class CacheObject(val path: String, val hash: String, val jsonObject: String, val timeout: Long, val prio: Long = 2)


    fun startMainOfflineDownloadTask(url: String) {
        val constraints = Constraints.Builder()
        constraints.setRequiredNetworkType(NetworkType.UNMETERED)

        val data = Data.Builder()
        data.putString("url", url)

        /**
         * Earlier "main" work is cancelled first, so a new url replaces any pending download. The
         * new download waits 5 seconds and needs an unmetered network.
         */
        WorkManager.getInstance().cancelAllWorkByTag("main")
        val saveRequest = OneTimeWorkRequest.Builder(DownloadOfflineWorker::class.java)
                .setConstraints(constraints.build())
                .addTag("main")
                .setInitialDelay(5, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .setInputData(data.build())
                .build()

        WorkManager
                .getInstance()
                .enqueue(saveRequest)
    }

    fun startMainOfflineImageDownloadTask(url: String) {
        // Mirrors the main download under the "images" tag, with a 10 second delay and a 6 minute
        // backoff.
        WorkManager.getInstance().cancelAllWorkByTag("images")

        val constraints = Constraints.Builder()
        constraints.setRequiredNetworkType(NetworkType.UNMETERED)

        val data = Data.Builder()
        data.putString("url", url)

        val saveRequest = OneTimeWorkRequest.Builder(DownloadImagesOfflineWorker::class.java)
                .setConstraints(constraints.build())
                .addTag("images")
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 6, TimeUnit.MINUTES)
                .setInputData(data.build())
                .build()

        WorkManager
                .getInstance()
                .enqueue(saveRequest)
    }
}
