package nl.brileto.designtest

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.LocaleOverrule
import nl.brileto.designtest.utilities.MyFirebaseInstanceIdService
import nl.brileto.designtest.utilities.Translations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import standin.StandInBackend
import java.util.Locale

/** Push messages, the FCM token, background/offline caching, logout and the locale. */
@RunWith(RobolectricTestRunner::class)
class PushOfflineTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = StandInBackend().start() }

    private val locale = Locale.getDefault()

    @After fun down() {
        backend.stop()
        // The locale and the server's translations are process-wide: leave them as they were for the next tests
        LocaleOverrule::class.java.getDeclaredField("sLocale").apply { isAccessible = true }.set(null, null)
        Locale.setDefault(locale)
        Translations.customTranslations = emptyMap()
    }

    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(NotificationManager::class.java)).allNotifications

    private fun receive(data: Map<String, String>) {
        val receiver = Robolectric.buildService(FirebaseReceiver::class.java).get()
        receiver.onMessageReceived(RemoteMessage.Builder("sender@gcm.googleapis.com").setData(data).build())
    }

    @Test
    fun aPushMessageShowsANotificationThatOpensItsPage() {
        loginAndOpenMain("alice", "secret")
        receive(mapOf("title" to "News", "message" to "Read this", "link" to "intern-link:v3/services/pushed", "tab" to "0", "badge" to "2"))
        val notification = notifications.single()
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // A second message before the first is opened leaves the first its own link
        receive(mapOf("title" to "More news", "message" to "Read that", "link" to "intern-link:v3/services/other"))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("intern-link:v3/services/pushed", intent.getStringExtra("open_link"))
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // The notification logs in again with the stored session and MainActivity opens the page
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(idleUntil { texts(main.window.decorView).contains("Opened from a push message") })
    }

    @Test
    fun aRunningAppLeavesOutTheNotificationAndOpensTheLinkDirectly() {
        val main = loginAndOpenMain("alice", "secret")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Welcome Alice Jansen") })
        receive(mapOf("title" to "Quiet", "message" to "Now", "link" to "intern-link:v3/services/pushed",
            "no_foreground_push" to "1", "open_link_directly" to "true"))
        assertTrue(idleUntil { texts(main.window.decorView).contains("Opened from a push message") })
        Thread.sleep(700)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun theFcmTokenIsStoredWithTheServerAfterLogin() {
        // FirebaseInitProvider started the default FirebaseApp with the app's settings; MainActivity reads its FirebaseInstanceId's token
        assertEquals("708708708708", FirebaseApp.getInstance().options.gcmSenderId)
        loginAndOpenMain("alice", "secret")
        assertNotNull(FirebaseInstanceId.getInstance())
        // The token Google's FCM hands to onTokenRefresh (not served here: without Google Play services firebase-iid has none)
        MyFirebaseInstanceIdService.storeFcmToken("fcm-token-1")
        assertTrue(idleUntil { backend.gcmRegistrations.any { it["regid"] == "fcm-token-1" } })
        assertEquals("nl.eventinsight.app708", backend.gcmRegistrations.last()["package"])
        assertEquals(backend.tokensIssued.last(), backend.gcmRegistrations.last()["token"])
    }

    @Test
    fun pagesCachedInTheBackgroundShowWithoutConnection() {
        // A WorkManager whose workers run in the background as on a device, in place of the host's
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        val main = loginAndOpenMain("svc", "offline")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Services home") })
        // The button's preloading link is fetched by PreloadWorker into the cache
        assertTrue(idleUntil { Async.getContent(Link.applyString("intern-link:v3/services/preloaded")) != null })
        // MainActivity queued the offline downloads (they wait for an unmetered network): run them
        val work = WorkManagerImpl.getInstance(main)
        for (tag in listOf("main", "images")) work.startWork(work.getWorkInfosByTag(tag).get().first { it.state == WorkInfo.State.ENQUEUED }.id.toString())
        assertTrue(idleUntil { backend.lastRequest("v3/view/offline/images") != null })
        assertTrue(idleUntil { backend.lastRequest("img/offline.png") != null })
        assertNotNull(backend.lastRequest("v3/view/offline"))
        assertTrue(idleUntil { Async.getContent(Link.applyString("intern-link:v3/services/offline")) != null })
        backend.stop()
        clickOn(main.window.decorView, "Offline")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Offline page text") })
    }

    @Test
    fun loggingOutFromTheDrawerForgetsTheSessionAndTheNextStartShowsTheLogin() {
        val main = loginAndOpenMain("alice", "secret")
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        val drawer = main.findViewById<View>(R.id.navigation_holder)
        assertTrue(idleUntil { texts(drawer).contains("Home") })
        clickOn(drawer, "Log out")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("token", null))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil(1500) { false }
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(login.findViewById<View>(R.id.loginButton).isShown)
    }

    @Test
    fun theDebugLocaleIsSentAndTheServersTranslationsReplaceTheAppTexts() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("debug_locale", "nl_NL")
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.username).setText("svc")
        login.findViewById<EditText>(R.id.password).setText("offline")
        login.findViewById<View>(R.id.loginButton).performClick()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        assertEquals("nl_NL", backend.lastPost("v3/view/authenticate")?.get("lang"))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(idleUntil { texts(main.window.decorView).contains("Services home") })
        backend.stop()
        clickOn(main.window.decorView, "Offline")
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Geen verbinding", shadowOf(dialog).title.toString())
    }

    companion object {
        /** Clicks the nearest clickable view around the text view showing [text] under [root]. */
        fun clickOn(root: View, text: String) {
            fun lists(v: View): List<RecyclerView> = when (v) {
                is RecyclerView -> listOf(v)
                is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
                else -> emptyList()
            }
            // Rows further down a list are only laid out once it is scrolled to them
            var found = viewWithText(root, text)
            for (list in lists(root)) {
                if (found != null) break
                for (position in 0 until (list.adapter?.itemCount ?: 0)) {
                    list.scrollToPosition(position)
                    idleUntil(100) { false }
                    found = viewWithText(root, text)
                    if (found != null) break
                }
            }
            var view: View? = found ?: throw AssertionError("No '$text' shown in ${texts(root)}")
            while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
            (view ?: throw AssertionError("'$text' is not clickable")).performClick()
            idleUntil(300) { false }
        }
    }
}
