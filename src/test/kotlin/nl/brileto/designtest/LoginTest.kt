package nl.brileto.designtest

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.EditText
import android.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandInBackend

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = StandInBackend().start() }
    @After fun down() { backend.stop() }

    private fun start(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private fun mainStartedFrom(login: LoginActivity): Intent? {
        var next: Intent? = null
        idleUntil { next = shadowOf(login).nextStartedActivity; next != null }
        return next
    }

    @Test
    fun theUserLogsInWithUsernameAndPassword() {
        val login = start().get()
        login.findViewById<EditText>(R.id.username).setText("alice")
        login.findViewById<EditText>(R.id.password).setText("secret")
        login.findViewById<android.view.View>(R.id.loginButton).performClick()

        val main = mainStartedFrom(login)
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        assertEquals("user", backend.lastPost("v3/view/authenticate")!!["logintype"])
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val login = start().get()
        login.findViewById<EditText>(R.id.username).setText("alice")
        login.findViewById<EditText>(R.id.password).setText("wrong")
        login.findViewById<android.view.View>(R.id.loginButton).performClick()

        // the "Logging in" progress dialog is an AlertDialog too: wait for the server's answer
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message } == "Wrong username or password" })
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aGuestLogsInWithOneTap() {
        val login = start().get()
        login.findViewById<android.view.View>(R.id.loginAsGuest).performClick()

        assertEquals(MainActivity::class.java.name, mainStartedFrom(login)?.component?.className)
        assertEquals("guest", backend.lastPost("v3/view/authenticate")!!["logintype"])
    }

    @Test
    fun aCitizenLogsInWithAPostalCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("debug_logintype", "MUNICIPALITY")
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.postalCode_field).setText("1234 AB")
        login.findViewById<android.view.View>(R.id.loginButton).performClick()

        assertEquals(MainActivity::class.java.name, mainStartedFrom(login)?.component?.className)
        assertEquals("citizen", backend.lastPost("v3/view/authenticate")!!["logintype"])
        assertEquals("1234 AB", backend.lastPost("v3/view/authenticate")!!["username"])
    }

    @Test
    fun aStoredSessionLogsInWithoutAsking() {
        val token = backend.issueToken("alice")
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit()
        val login = start().get()

        assertEquals(MainActivity::class.java.name, mainStartedFrom(login)?.component?.className)
        val sent = backend.lastPost("v3/view/authenticate")!!
        assertEquals(token, sent["token"])
        assertEquals(null, sent["logintype"])
    }
}
