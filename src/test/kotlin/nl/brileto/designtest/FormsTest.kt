package nl.brileto.designtest

import android.app.Dialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInBackend
import java.time.Duration

/** Forms, submits and partial updates (J16) and the input widgets, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough that every widget of a form page is laid out
class FormsTest {
    private lateinit var backend: StandInBackend
    private lateinit var main: MainActivity

    @Before fun up() { backend = StandInBackend().start() }
    @After fun down() { backend.stop() }

    /** Waits until [done] holds while the main looper runs and its clock moves on (layout passes and posted work run). */
    private fun waitFor(done: () -> Boolean): Boolean = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** Logs in as fiona (home v3/forms/home) and taps the navigation widget [entry] of her home page. */
    private fun open(entry: String) {
        main = loginAndOpenMain("fiona", "forms")
        tap(entry)
    }

    private fun top(): View = main.bigFragmentManager.getCurrentActive()!!.view!!
    private fun shown(): List<String> = texts(top())
    private fun see(text: String): Boolean = waitFor { shown().any { it.contains(text) } }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        view is TextView && view.text.toString() == text -> view
        else -> null
    }

    /** Taps the clickable view around the text [text] on the page on top. */
    private fun tap(text: String) {
        Thread.sleep(450) // the page ignores a second link within 400 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        assertTrue("'$text' not on screen: ${shown()}", waitFor { find(top(), text) != null })
        var v: View? = find(top(), text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the edit text widget titled [title] and confirms [value] in its dialog. */
    private fun fillIn(title: String, value: String) {
        tap(title)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editTextIn(dialog.window!!.decorView)!!.setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editTextIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun dialogSays(text: String): Boolean = waitFor {
        val d: Dialog? = ShadowDialog.getLatestDialog()
        d != null && d.isShowing && texts(d.window!!.decorView).any { it.contains(text) }
    }

    // ---------------------------------------------------------------- 1. intern-submit

    @Test
    fun submittingAFormPostsItsFieldsAndShowsTheAnsweredPageTabsAndActions() {
        open("Submit form")
        fillIn("Your city", "Delft")
        tap("Send")

        assertTrue(see("Thanks Delft from app"))
        assertEquals("Delft", backend.lastPost("v3/forms/save")!!["city"])
        assertEquals("app", backend.lastPost("v3/forms/save")!!["source"])
        assertEquals(listOf("Home", "Saved", "Check"), main.authenticationResult!!.tabs.map { it.name })
        assertTrue(dialogSays("Saved for Delft"))
    }

    @Test
    fun aSessionInTheAnswerIsStoredAndRestartsTheShell() {
        open("Submit form")
        tap("Renew")

        var next: android.content.Intent? = null
        assertTrue(waitFor { next = shadowOf(main).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals(backend.tokensIssued.last(), SessionManager.getInstance().getToken())
    }

    // ---------------------------------------------------------------- 2. chain, inline, callback, confirm

    @Test
    fun aChangedFieldPostsItsCallbackAndTheResultReachesTheWidget() {
        open("Chain form")
        fillIn("Topic", "Rust")

        assertTrue(waitFor { backend.lastPost("v3/forms/topic-check") != null })
        assertEquals("Rust", backend.lastPost("v3/forms/topic-check")!!["topic"])
        assertTrue(waitFor { (find(top(), "Rust") as? TextView)?.currentTextColor == 0xFF577A3A.toInt() })
    }

    @Test
    fun aChainSubmitPushesANewPageOrElseReplacesTheCurrentOne() {
        open("Chain form")
        fillIn("Topic", "Rust")
        val form = main.bigFragmentManager.getCurrentActive()
        tap("Next step")
        assertTrue(waitFor { main.bigFragmentManager.getCurrentActive() !== form })
        assertTrue(see("Step two about Rust"))

        main.bigFragmentManager.popTop()
        tap("Same step")
        assertTrue(see("Step two about Rust"))
        assertTrue(main.bigFragmentManager.getCurrentActive() === form)
    }

    @Test
    fun anInlineSubmitShowsTheAnsweredMessageInAPopup() {
        open("Chain form")
        fillIn("Topic", "Rust")
        tap("Quick save")

        assertTrue(dialogSays("Kept Rust"))
        assertTrue(dialogSays("Noted"))
        assertEquals("Rust", backend.lastPost("v3/forms/chain/inline")!!["topic"])
    }

    @Test
    fun aConfirmedQuestionFollowsItsLink() {
        open("Chain form")
        fillIn("Topic", "Rust")
        tap("Wipe")
        assertTrue(dialogSays("Wipe the topic?"))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(see("Wiped Rust"))
    }

    // ---------------------------------------------------------------- 3. partial updates

    @Test
    fun anInternWidgetLinkReplacesItsWidgetByTheAnsweredOne() {
        open("Partial form")
        tap("Like")

        assertTrue(see("Liked by Fiona Form"))
        assertTrue(waitFor { find(top(), "Like") == null })
    }

    @Test
    fun aDeletedWidgetGoesAtOnceAndComesBackWhenTheServerRefuses() {
        open("Partial form")
        tap("Remove apples")
        assertTrue(waitFor { backend.lastRequest("v3/forms/fruit/apples")?.method == "DELETE" })
        assertTrue(waitFor { find(top(), "Remove apples") == null })

        tap("Remove pears")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Pears stay" })
        assertTrue(see("Remove pears"))
        assertTrue(waitFor { find(top(), "Remove apples") == null })
    }

    @Test
    fun loadReplacesGroupsByIdentifierAndLoadMoreAppendsThem() {
        open("Partial form")
        tap("More")
        assertTrue(see("Third item"))
        assertTrue(shown().contains("Old list"))

        tap("Reload list")
        assertTrue(see("Fresh list for Fiona Form"))
        assertTrue(waitFor { find(top(), "Old list") == null })
        assertTrue(shown().contains("Third item"))
    }

    // ---------------------------------------------------------------- 4. input widgets

    private fun <T : View> all(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun fieldHinted(hint: String): EditText =
        all(top(), TextInputLayout::class.java).first { it.hint?.toString() == hint }.editText!!

    @Test
    fun theInputWidgetsOfAPageGiveTheirValuesToTheSubmit() {
        open("Input form")
        assertTrue(see("Submit inputs"))
        fieldHinted("First name").setText("Ann")
        fieldHinted("Password").setText("pw1")
        fieldHinted("Note").setText("Hi there")
        fieldHinted("EI name").setText("Eve")
        all(top(), android.widget.Switch::class.java).first().isChecked = true // newsletter (the row comes first)
        all(top(), SeekBar::class.java).first().progress = 40
        all(top(), RatingBar::class.java).first().rating = 4f
        all(top(), SwitchCompat::class.java).forEach { it.isChecked = true } // ei and classi checkboxes
        tap("I agree")
        tap("Medium")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 2, 2L)
        tap("Classi name")
        val popup = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        editTextIn(popup.window!!.decorView)!!.setText("Cleo")
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap("Submit inputs")

        assertTrue(see("Got Ann"))
        val posted = backend.lastPost("v3/forms/inputs/save")!!
        assertEquals(mapOf("first" to "Ann", "secret" to "pw1", "note" to "Hi there", "newsletter" to "true", "size" to "L",
            "volume" to "40", "rating" to "4.0", "agree" to "true", "phone" to "+31612345678", "form_id" to "f-7", "choice" to "blue",
            "ei_name" to "Eve", "ei_check" to "true", "classi_name" to "Cleo", "classi_check" to "true"),
            posted.filterKeys { it !in StandInBackend.DEFAULT_ARGS })
    }

    // ---------------------------------------------------------------- 5. validators

    @Test
    fun anEmptyRequiredFieldIsRefusedWithTheServersMessage() {
        open("Submit form")
        tap("Send")

        assertTrue(dialogSays("Please fill in your city"))
        assertTrue(shown().contains("Your city"))
    }
}
