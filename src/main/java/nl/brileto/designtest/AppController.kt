/*
 * Sets up process-wide services when the application starts and gives the rest of the app access
 * to them. At startup it stores itself in the companion `instance`, reads the 24-hour clock
 * setting, starts crash reporting and the locale, creates two Volley queues, fills in the
 * RestClient settings, sets up the image and permission libraries, and cancels all scheduled
 * WorkManager work. Requests go to the main queue through enqueueRequest and to the second queue
 * through enqueueCacheRequest. clearAllCaches empties the in-memory caches and cancels everything
 * on the second queue.
 */
package nl.brileto.designtest

import android.app.Application
import android.content.Context
import android.text.format.DateFormat
import android.util.Log

import androidx.multidex.MultiDex
import androidx.work.WorkManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco
import com.karumi.dexter.Dexter

import io.fabric.sdk.android.Fabric
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory

import java.util.UUID

import nl.brileto.designtest.cache.SQLiteDbHelper
import nl.brileto.designtest.chat.models.ChatOverviewDataThread
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.support.icons.CustomIcon
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FontCache
import nl.brileto.designtest.utilities.Translations

open class AppController : Application() {
  var requestQueue: RequestQueue? = null
  var requestQueueCache: RequestQueue? = null

  /**
   * Builds a new SQLiteDbHelper on every call, so each access, including through cacheDatabase,
   * gets a separate helper object.
   */
  fun getCacheDatabase() = SQLiteDbHelper(this)
  /**
   * The JvmName changes the getter's JVM name so it does not clash with the getCacheDatabase()
   * method, which has the same signature.
   */
  @get:JvmName("cacheDatabaseProperty") val cacheDatabase get() = getCacheDatabase()

  override fun onCreate() {
    super.onCreate()

    // Assigned first, so anything that runs later in onCreate can already reach the application
    // through instance or getInstance().
    instance = this
    val appContext = this

    // Read once here and never refreshed, so a change to the system setting while the process is
    // alive is not seen.
    is24HourFormat = DateFormat.is24HourFormat(appContext)

    // Set up Crashlytics
    val builder = Fabric.Builder(appContext).kits(Crashlytics())
    Fabric.with(builder.build())
    Sentry.init(getString(R.string.sentry_dsn), AndroidSentryClientFactory(this))

    Translations.updateLocale(appContext)

    Log.d("Certificate ", "pinning is disabled")

    // Two separate queues let clearAllCaches cancel cache requests without touching ordinary
    // requests. Both are null until this point, and the ?. calls below quietly drop any request
    // made before then.
    requestQueue = Volley.newRequestQueue(applicationContext)
    requestQueueCache = Volley.newRequestQueue(applicationContext)

    FacebookSdk.sdkInitialize(applicationContext)

    // These RestClient values stay unset until onCreate reaches these lines. containerUrl gets the
    // same string as baseUrl.
    RestClient.uniqueID = DeviceID.uniqueID(appContext)

    RestClient.baseUrl = getString(R.string.server_url)
    RestClient.containerUrl = getString(R.string.server_url)
    RestClient.userType = getString(R.string.usertype)

    MediaServerUtil.initFrescoLibrary(appContext)

    Dexter.initialize(appContext)

    // Cancel any previously scheduled work
    WorkManager.getInstance().cancelAllWork()
  }

  fun <T> enqueueRequest(request: Request<T>, tag: String = "") {
    // A blank tag becomes "default", so cancelPendingRequests("default") also covers requests that
    // were queued without a tag.
    request.tag = if (tag.isEmpty()) "default" else tag

    requestQueue?.add(request)
  }

  /**
   * Only the main queue is affected; requests on the cache queue are left running.
   */
  fun cancelPendingRequests(tag: Any) {
    requestQueue?.cancelAll(tag)
  }

  fun cancelAllPendingRequests() {
    // A filter that always returns true matches every request, so both queues are emptied.
    requestQueue?.cancelAll(RequestQueue.RequestFilter { true })

    requestQueueCache?.cancelAll(RequestQueue.RequestFilter { true })
  }

  fun <T> enqueueCacheRequest(request: Request<T>, tag: String = "") {
    request.tag = if (tag.isEmpty()) "default" else tag

    requestQueueCache?.add(request)
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // attachBaseContext runs before onCreate, so MultiDex is installed before any of the startup
    // code above runs.
    MultiDex.install(this)
  }

  /**
   * Only in-memory caches are cleared here. The SQLite cache database and the main request queue
   * are not touched.
   */
  fun clearAllCaches() {
    // Clear chat holders
    // todo encapsulate this into cached repository
    ChatOverviewDataThread.lastConversations.clear()
    // Does nothing when no chat thread has been started.
    ChatOverviewDataThread.startObject?.killThread()
    // Clear images
    Async.clearCache()
    // Clear fontawesome
    CustomIcon.cache.clear()
    FontCache.clearAll()
    IconFactory.clearAll()
    // Clear facebook loader cache
    Fresco.getImagePipeline().clearCaches()
    // Clear Glide
    Glide.get(this).clearMemory()
    // Cancel all pending cache requests
    requestQueueCache?.cancelAll(RequestQueue.RequestFilter { true })
  }

  companion object {
    val is_test_app = "release" == "debug" || "nl.eventinsight.app708".contains("designtest", ignoreCase = true)
    val is_pentest = is_test_app || "nl.eventinsight.app708".contains("nl.eventinsight.199", ignoreCase = true) || "nl.eventinsight.app708".contains("nl.eventinsight.app199", ignoreCase = true)
    var is_vindicat = "nl.eventinsight.app708".contains("vindicat", ignoreCase = true)
    var is_festivak = "nl.eventinsight.app708".contains("nl.eventinsight.281", ignoreCase = true)
    var is_eventinsight = "nl.eventinsight.app708".contains("classi", ignoreCase = true) || is_test_app

    var disableAutoLogin = false

    var is24HourFormat = false

      /**
       * Six characters taken from a random UUID, so the value changes with each process unless
       * setUnique_tag replaces it.
       */
      var unique_tag = UUID.randomUUID().toString().substring(0, 6)

    /**
     * Null until onCreate runs.
     */
    var instance: AppController? = null

    // Java-style accessors, as the callers use them
    @JvmName("instanceFun") fun getInstance() = instance
    @JvmName("isTestAppFun") fun is_test_app() = is_test_app
    @JvmName("isEventinsightFun") fun is_eventinsight() = is_eventinsight
    @JvmName("setEventinsightFun") fun set_eventinsight(value: Boolean) { is_eventinsight = value }
    @JvmName("setUniqueTagFun") fun setUnique_tag(value: String) { unique_tag = value }
  }
}
