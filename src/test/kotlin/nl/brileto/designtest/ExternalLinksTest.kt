package nl.brileto.designtest

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import java.time.Duration
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import com.adyen.core.PaymentRequest
import com.adyen.core.models.Payment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.StandInBackend

/** The view under [root] that shows [text] exactly, or null. */
fun viewWithText(root: View, text: String): View? = when {
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { viewWithText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Like idleUntil, but the main looper's clock runs on too (the app's delayed steps and its double-tap guards go by it). */
fun runUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
    repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Taps what shows [text] under [root] as a user would: the nearest view that listens for clicks. Waits out the app's double-tap guard first. */
fun tap(root: View, text: String) {
    Thread.sleep(550)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    assertTrue("'$text' is not shown", runUntil { viewWithText(root, text) != null })
    var v: View? = viewWithText(root, text)
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    assertNotNull("'$text' cannot be tapped", v)
    v!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Logs in as a content user whose home is the page to test and waits until [shown] is on screen. */
fun openHome(username: String, shown: String): MainActivity {
    val main = loginAndOpenMain(username, "secret")
    assertTrue(runUntil { viewWithText(main.window.decorView, shown) != null })
    return main
}

@RunWith(RobolectricTestRunner::class)
class ExternalLinksTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = StandInBackend().start() }
    @After fun down() { PaymentRequest.testPaymentStatus = null; backend.stop() }

    private fun started(activity: Activity): Intent {
        var next: Intent? = null
        assertTrue(runUntil(3000) { next = shadowOf(activity).nextStartedActivity; next != null })
        return next!!
    }

    private fun save(dialog: Dialog) {
        // the app's double-tap guard lets a link through only 400 ms after the last one
        Thread.sleep(550); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        dialog.findViewById<ViewGroup>(R.id.right_buttons).getChildAt(0).performClick()
    }

    private fun chosen(intent: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        return intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun externalLinksStartTheirApps() {
        val main = openHome("media-links", "Website")
        val root = main.window.decorView
        // A browser is installed for the links that ask the system first
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browse"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" } } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/v3/media/extern")), browser)

        tap(root, "Website")
        started(main).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://localhost:8765/v3/media/site", it.dataString)
            assertTrue(it.hasExtra("android.support.customtabs.extra.SESSION")) }
        tap(root, "Extern")
        assertEquals("http://localhost:8765/v3/media/extern", chosen(started(main)).dataString)
        tap(root, "Call")
        started(main).let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:0201234567", it.dataString) }
        tap(root, "Mail")
        chosen(started(main)).let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto", it.scheme); assertEquals("info@example.org", it.data!!.schemeSpecificPart) }
        tap(root, "WhatsApp")
        started(main).let { assertEquals("com.whatsapp", it.`package`); assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("text/plain", it.type); assertTrue(it.dataString!!.contains("0612345678")) }
        tap(root, "Route")
        started(main).let { assertEquals("com.google.android.apps.maps", it.component?.packageName)
            assertEquals("Dam 1, Amsterdam", it.data!!.getQueryParameter("q")) }
    }

    @Test
    fun pdfShareAndFacebookLinksStartTheirApps() {
        val main = openHome("media-share", "Folder")
        val root = main.window.decorView
        // A PDF viewer is installed
        val pdf = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost:8765/v3/media/folder.pdf"), "application/pdf")
        shadowOf(main.packageManager).addResolveInfoForIntent(pdf, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.pdf"; name = "Read"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.pdf" } } })

        tap(root, "Folder")
        chosen(started(main)).let { assertEquals("http://localhost:8765/v3/media/folder.pdf", it.dataString); assertEquals("application/pdf", it.type) }
        tap(root, "Share")
        started(main).let { assertEquals("Come to the fair", it.getStringExtra(Intent.EXTRA_TEXT)); assertEquals("com.example.chat", it.`package`) }
        // Facebook's dialogs run in its own activity (they need the network permission, granted on install)
        shadowOf(main.application).grantPermissions(android.Manifest.permission.INTERNET)
        tap(root, "Facebook")
        started(main).let { assertEquals("com.facebook.FacebookActivity", it.component!!.className)
            assertEquals("http://localhost:8765/v3/media/site", it.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!.getString("link")) }
        tap(root, "Invite on Facebook")
        assertEquals("The facebook invate page was not able to be loaded", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackAsksStarsThenTheMatchingQuestionThenThanks() {
        val main = openHome("media-dialogs", "Rate us")
        tap(main.window.decorView, "Rate us")
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.wholeHolder)
        assertTrue(texts(sheet).containsAll(listOf("How was the fair?", "Step 1/2")))
        sheet.findViewById<RatingBar>(R.id.rating).rating = 2f
        assertTrue(runUntil { backend.lastPost("v3/media/feedback")?.get("stars") == "2.0" })
        tap(sheet, "Next")
        assertEquals("What went wrong (2 stars)?", sheet.findViewById<TextView>(R.id.comment_title).text.toString())
        assertTrue(runUntil { sheet.findViewById<TextView>(R.id.step_title).text.toString() == "Step 2/2" })
        sheet.findViewById<EditText>(R.id.comment_edittext).setText("Too busy")
        tap(sheet, "Send")
        assertTrue(runUntil { backend.lastPost("v3/media/feedback")?.get("comment") == "Too busy" })
        assertEquals("What went wrong (2 stars)?", backend.lastPost("v3/media/feedback")!!["comment_question"])
        assertTrue(runUntil { texts(sheet).contains("Thank you!") })
    }

    @Test
    fun editorDialogsSaveThroughTheirLinks() {
        val main = openHome("media-dialogs", "Tags")
        val root = main.window.decorView
        // Alert, then the note editor, then the submit that follows them
        tap(root, "Alert then note")
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Doors open at nine", shadowOf(alert).message.toString())
        alert.dismiss()
        assertTrue(runUntil { ShadowDialog.getLatestDialog() != alert })
        val note = ShadowDialog.getLatestDialog()
        assertEquals("Bring a pen", note.findViewById<EditText>(R.id.edit_note).text.toString())
        save(note)
        assertTrue(runUntil { backend.lastPost("v3/media/note") != null })
        // Tags: Music was chosen, Sport is added
        assertTrue(runUntil { viewWithText(root, "Tags") != null })
        tap(root, "Tags")
        val tags = ShadowDialog.getLatestDialog()
        tap(tags.window!!.decorView, "Sport")
        save(tags)
        assertTrue(runUntil { backend.lastPost("v3/media/tags")?.get("tags") == "music\nsport" })
        // Reaction: text, sent as the team
        assertTrue(runUntil { viewWithText(root, "React") != null })
        tap(root, "React")
        val reaction = ShadowDialog.getLatestDialog()
        reaction.findViewById<EditText>(R.id.popup_main_content).setText("Great fair")
        reaction.findViewById<Spinner>(R.id.popup_send_as_spinner).setSelection(1)
        save(reaction)
        assertTrue(runUntil { backend.lastPost("v3/media/reaction")?.get("message") == "Great fair" })
        assertEquals("team", backend.lastPost("v3/media/reaction")!!["send_as"])
        assertTrue(runUntil { texts(root).contains("Reaction: Great fair") })
    }

    @Test
    fun unpaidPaymentEndsOnItsTimeoutLink() {
        val main = openHome("media-pay", "Pay the ticket")
        tap(main.window.decorView, "Pay the ticket")
        assertTrue(runUntil { texts(main.window.decorView).contains("The payment did not go through") })
        assertEquals("android", backend.lastPost("v3/media/adyen/setup")!!["channel"])
        assertTrue(backend.lastPost("v3/media/adyen/setup")!!["adyen_token"]!!.isNotEmpty())
        assertNotNull(backend.lastPost("v3/media/adyen/verify")!!["payload"])
        assertNotNull(backend.lastRequest("v3/media/pay-refused"))
    }

    @Test
    fun paidPaymentIsVerifiedAndRunsItsActions() {
        PaymentRequest.testPaymentStatus = Payment.PaymentStatus.AUTHORISED
        val main = openHome("media-pay", "Pay the ticket")
        tap(main.window.decorView, "Pay the ticket")
        assertTrue(runUntil { texts(main.window.decorView).contains("Payment authorised") })
        assertTrue(runUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == "Your ticket is paid" })
        assertEquals(null, backend.lastRequest("v3/media/pay-timeout"))
    }
}
