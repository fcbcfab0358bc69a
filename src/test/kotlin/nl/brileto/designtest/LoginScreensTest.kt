package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.internal.WebDialog
import java.time.Duration
import nl.brileto.designtest.activities.ClassiLoginButtonsActivity
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.activities.EventInsightContainerSearchActivity
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInBackend

/** The login screens and ways in, each from LoginActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    private lateinit var backend: StandInBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun up() {
        backend = StandInBackend().start()
        // Each test is a new process: a fresh event bus (no sticky startup answer, no screens of earlier tests listening),
        // and guest auto-login not yet done
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AppController.disableAutoLogin = false
    }

    @After fun down() {
        backend.stop()
        AccessToken.setCurrentAccessToken(null)
        AppController.set_eventinsight(false)
    }

    private fun startLogin(screen: String? = null, intent: Intent = Intent(app, LoginActivity::class.java)): LoginActivity {
        if (screen != null) intent.putExtra("debug_logintype", screen)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper (and its clock, for layout passes) until [done] holds. */
    private fun settle(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The next started activity of class [cls] (others started before it are passed over), or null. */
    private fun started(cls: Class<*>): Intent? {
        var found: Intent? = null
        settle {
            var next = shadowOf(app).nextStartedActivity
            while (next != null && next.component?.className != cls.name) next = shadowOf(app).nextStartedActivity
            found = next
            next != null
        }
        return found
    }

    /** Taps the view showing [text] under [root], as a finger would: its nearest clickable holder gets the click. */
    private fun tapText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var v: View? = find(root) ?: throw AssertionError("No '$text' on screen")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun lastAuthenticate() = backend.lastPost("v3/view/authenticate")!!

    @Test
    fun offlineTheStoredLoginOpensTheAppWithoutTheServer() {
        val first = startLogin()
        first.findViewById<EditText>(R.id.username).setText("alice")
        first.findViewById<EditText>(R.id.password).setText("secret")
        first.findViewById<View>(R.id.loginButton).performClick()
        assertNotNull(started(MainActivity::class.java))
        val logins = { backend.requests.count { it.path == "v3/view/authenticate" } }
        val requests = logins()

        shadowOf(app.getSystemService(ConnectivityManager::class.java).getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED)
        startLogin()
        val main = started(MainActivity::class.java)!!
        assertEquals(requests, logins())
        val shell = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertTrue(settle { texts(shell.window.decorView).contains("Welcome Alice Jansen") })
    }

    @Test
    fun theQrButtonScansABadgeAndLogsIn() {
        val login = startLogin("EVENTINSIGHT")
        val qrButton = login.findViewById<View>(R.id.qrButton)
        assertTrue(settle { backend.lastRequest("v3/view/startup") != null && qrButton.visibility == View.VISIBLE })
        assertNotNull("the QR icon's font", IconFactory.getBitmap(login, "fa_qrcode", 30, AppColor.black()))
        qrButton.performClick()

        val scan = shadowOf(login).nextStartedActivityForResult
        assertEquals(EIQRScanner::class.java.name, scan.intent.component?.className)
        // The camera is a device: the scanner's result is delivered as it would come back
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("return_data", "QR-ALICE-2026"))

        assertNotNull(started(MainActivity::class.java))
        assertEquals("qr", lastAuthenticate()["logintype"])
        assertEquals("QR-ALICE-2026", lastAuthenticate()["qr"])
    }

    @Test
    fun aQrCodeInALinkOrInTheStartIntentLogsIn() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/login?qr=QR-ALICE-2026"))
        assertEquals(LoginActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        startLogin(intent = link)
        assertNotNull(started(MainActivity::class.java))
        assertEquals("QR-ALICE-2026", lastAuthenticate()["qr"])

        // Alice's session is stored: the code's link (intern-login-qr-code) logs in once, with the code, not again with her session
        val logins = { backend.requests.count { it.path == "v3/view/authenticate" } }
        val before = logins()
        startLogin(intent = Intent(app, LoginActivity::class.java).putExtra("qr", "QR-EVENT-1"))
        assertNotNull(started(MainActivity::class.java))
        assertEquals("QR-EVENT-1", lastAuthenticate()["qr"])
        assertEquals(before + 1, logins())
        assertNull(started(MainActivity::class.java))
        // The event's code logs in to that event's environment
        assertEquals(backend.baseUrl + "env/1/", RestClient.baseUrl)
    }

    @Test
    fun eventInsightLogsInThroughItsLoginForm() {
        val login = startLogin("EVENTINSIGHT")
        assertTrue(settle { backend.lastRequest("v3/view/startup") != null })
        login.findViewById<View>(R.id.alreadyAccount).performClick()

        val form = Robolectric.buildActivity(EventInsightiLoginFormActivity::class.java, started(EventInsightiLoginFormActivity::class.java)).setup().get()
        form.findViewById<EditText>(R.id.username).setText("alice")
        form.findViewById<EditText>(R.id.password).setText("secret")
        form.findViewById<View>(R.id.login_form_button).performClick()

        assertNotNull(started(MainActivity::class.java))
        assertEquals("alice", lastAuthenticate()["username"])
    }

    @Test
    fun anEventWithoutRegistrationOpensTheLoginFormAtOnce() {
        val login = startLogin()
        val preset = ConfigOverrideLogin.Preset.fromJSON(JSONObject().put("base_url", backend.baseUrl + "env/2/").put("login_screen", "eventinsight"))
        ConfigOverrideLogin.loginWithPreset(login, preset)

        assertNotNull(started(EventInsightiLoginFormActivity::class.java))
        assertEquals("2", backend.lastRequest("v3/view/startup")!!.env)
        assertTrue(login.isFinishing)
    }

    @Test
    fun theContainerListsEventsAndOpensTheOneFound() {
        val containerToken = backend.issueToken("alice")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("container_token", containerToken).commit()
        val login = startLogin("EICONTAINER")
        assertTrue(settle { texts(login.window.decorView).containsAll(listOf("Design Days 2026", "Brand Summit")) })
        assertEquals(containerToken, backend.lastRequest("v3/view/environments")!!.params["container_token"])

        login.findViewById<View>(R.id.search_holder_constraint).performClick()
        val search = Robolectric.buildActivity(EventInsightContainerSearchActivity::class.java, started(EventInsightContainerSearchActivity::class.java)).setup().get()
        search.findViewById<EditText>(R.id.search_field).setText("brand")
        assertTrue(settle { texts(search.window.decorView).let { "Brand Summit" in it && "Design Days 2026" !in it } })
        tapText(search.window.decorView, "Brand Summit")

        assertNotNull(started(MainActivity::class.java))
        assertEquals("2", backend.lastRequest("v3/view/authenticate")!!.env)
        assertEquals(backend.baseUrl + "env/2/", RestClient.baseUrl)
    }

    @Test
    fun theAvatarMenuLogsOutOfTheContainer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("container_token", backend.issueToken("alice")).commit()
        val login = startLogin("EICONTAINER")
        // The avatar button shows a word over its picture
        assertTrue(settle { texts(login.window.decorView).containsAll(listOf("Brand Summit", "Account")) })
        login.findViewById<View>(R.id.userlogin).performClick()
        settle { texts(login.window.decorView).contains("Logout") }
        tapText(login.window.decorView, "Logout")

        assertNotNull(started(LoginActivity::class.java))
        assertFalse(SessionManager.getInstance().hasContainerToken())
    }

    @Test
    fun classiShowsItsSlidesAndItsLoginChoices() {
        val login = startLogin("CLASSI")
        val screen = login.findViewById<ViewGroup>(R.id.login_holder)
        assertTrue(texts(screen).toString(), settle { texts(screen).contains(login.getString(R.string.onboarding_client_0_title)) })
        assertEquals(4, screen.findViewById<ViewGroup>(R.id.dots_view).childCount)
        // The theme leaves the colours that the screen sets: a white button, not tinted
        val loginButton = screen.findViewById<View>(R.id.login_button)
        assertNull(loginButton.backgroundTintList)
        assertEquals(ClassiLoginFragment.white.toInt(), (loginButton.background as ColorDrawable).color)
        loginButton.performClick()

        val buttons = Robolectric.buildActivity(ClassiLoginButtonsActivity::class.java, started(ClassiLoginButtonsActivity::class.java)).setup().get()
        assertNotNull(buttons.findViewById<View>(R.id.facebook_login_button))
    }

    @Test
    fun theFacebookButtonOpensFacebooksLoginAndACancelKeepsTheButtons() {
        val buttons = Robolectric.buildActivity(ClassiLoginButtonsActivity::class.java).setup().get()
        buttons.findViewById<View>(R.id.facebook_login_button).performClick()

        val login = shadowOf(buttons).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(FacebookActivity::class.java, login.intent)
        shadowOf(controller.get()).setCallingActivity(buttons.componentName)
        val facebook = controller.setup().get()
        // Facebook's login page opens; its servers cannot answer here, so the user backs out of it
        val page = ShadowDialog.getLatestDialog()
        assertTrue(page is WebDialog && page.isShowing)
        page.cancel()
        assertTrue(facebook.isFinishing)
        shadowOf(buttons).receiveResult(login.intent, shadowOf(facebook).resultCode, shadowOf(facebook).resultIntent)
        assertFalse(buttons.isFinishing)
    }

    @Test
    fun aValidFacebookTokenLogsInWithFacebook() {
        // Facebook's login dialog needs Facebook's servers: the token it would leave behind is set here
        AccessToken.setCurrentAccessToken(AccessToken("fb-token-101", FacebookSdk.getApplicationId(), "fb-101", null, null, null, null, null, null))
        startLogin("CLASSI")

        assertNotNull(started(MainActivity::class.java))
        assertEquals("facebook", lastAuthenticate()["logintype"])
        assertEquals("fb-101", lastAuthenticate()["userid"])
    }

    @Test
    fun theConfigPopupLogsInAgainstTheChosenServer() {
        val login = startLogin()
        // What LoginActivity does when show_url_popup is "true"
        ConfigOverrideLogin(login).showPopup()
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        popup.findViewById<EditText>(R.id.config_url_edit).setText(backend.baseUrl + "env/1/")
        popup.findViewById<Spinner>(R.id.config_login_page).setSelection(LoginActivity.FragmentTypes.EVENTINSIGHT.ordinal)
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Event 1 starts up with a guest login
        assertNotNull(backend.requests.map { "${it.env}:${it.path}" }.toString(), started(MainActivity::class.java))
        assertEquals("guest", lastAuthenticate()["logintype"])
        assertEquals("1", backend.lastRequest("v3/view/authenticate")!!.env)
        assertEquals(LoginActivity.FragmentTypes.EVENTINSIGHT, ConfigOverrideLogin.loadPreset(login)!!.login_screen)
    }

    @Test
    fun thePresetsComeFromTheChecksystem() {
        val login = startLogin()
        ConfigOverrideLogin(login).showPopup()
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        popup.findViewById<View>(R.id.config_presets).performClick()

        assertTrue(settle { ShadowDialog.getLatestDialog() !== popup })
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("Main app (alice)", list.adapter.getItem(1))
        shadowOf(list).performItemClick(1)

        assertNotNull(backend.lastRequest("checksystem/ios-qr-api"))
        assertEquals("alice", popup.findViewById<EditText>(R.id.config_username).text.toString())
        assertEquals(backend.baseUrl, ConfigOverrideLogin.loadPreset(login)!!.base_url)
    }

    @Test
    fun aScannedConfigCodeLogsInWithItsSession() {
        val token = backend.issueToken("alice")
        val login = startLogin()
        ConfigOverrideLogin(login).showPopup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val scan = shadowOf(login).nextStartedActivityForResult
        assertEquals(EIQRScanner.QR_BROADCAST_SCAN_CODE, scan.requestCode)
        val payload = "base_url=" + Uri.encode(backend.baseUrl) + "&usertype=client&login_screen=default&session=$token"
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("return_data", payload))

        assertNotNull(started(MainActivity::class.java))
        assertEquals(token, lastAuthenticate()["token"])
        assertEquals(token, ConfigOverrideLogin.loadPreset(login)!!.token)
    }
}
