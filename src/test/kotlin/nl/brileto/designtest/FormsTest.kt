package nl.brileto.designtest

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.aigestudio.wheelpicker.WheelPicker
import com.google.android.material.textfield.TextInputLayout
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInBackend

/** Forms, submits, partial updates and the input widgets, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2800dp") // tall enough that every widget of a form page is laid out
class FormsTest {
    private lateinit var backend: StandInBackend
    private lateinit var main: MainActivity

    @Before fun up() { backend = StandInBackend().start() }
    @After fun down() { backend.stop() }

    /** Logs in as fiona (home v3/forms/home) and taps the navigation widget [entry] of her home page. */
    private fun open(entry: String) {
        main = loginAndOpenMain("fiona", "forms")
        tap(entry)
    }

    private fun shown(): List<String> = texts(top(main))
    private fun see(text: String): Boolean = runUntil { shown().any { it.contains(text) } }
    private fun tap(text: String) = tap(top(main), text)

    /** Taps the edit text widget titled [title] and confirms [value] in its dialog. */
    private fun fillIn(title: String, value: String) {
        tap(title)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editTextIn(dialog.window!!.decorView)!!.setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as android.app.AlertDialog

    private fun dialogSays(text: String): Boolean = runUntil {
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
        assertTrue(runUntil { next = shadowOf(main).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals(backend.tokensIssued.last(), SessionManager.getInstance().getToken())
    }

    // ---------------------------------------------------------------- 2. chain, inline, callback, confirm

    @Test
    fun aChangedFieldPostsItsCallbackAndTheResultReachesTheWidget() {
        open("Chain form")
        fillIn("Topic", "Rust")

        assertTrue(runUntil { backend.lastPost("v3/forms/topic-check") != null })
        assertEquals("Rust", backend.lastPost("v3/forms/topic-check")!!["topic"])
        assertTrue(runUntil { (viewWithText(top(main), "Rust") as? TextView)?.currentTextColor == 0xFF577A3A.toInt() })
    }

    @Test
    fun aChainSubmitPushesANewPageOrElseReplacesTheCurrentOne() {
        open("Chain form")
        fillIn("Topic", "Rust")
        val form = main.bigFragmentManager.getCurrentActive()
        tap("Next step")
        assertTrue(runUntil { main.bigFragmentManager.getCurrentActive() !== form })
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
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(see("Wiped Rust"))
    }

    // ---------------------------------------------------------------- 3. partial updates

    @Test
    fun anInternWidgetLinkReplacesItsWidgetByTheAnsweredOne() {
        open("Partial form")
        tap("Like")

        assertTrue(see("Liked by Fiona Form"))
        assertTrue(runUntil { viewWithText(top(main), "Like") == null })
    }

    @Test
    fun aDeletedWidgetGoesAtOnceAndComesBackWhenTheServerRefuses() {
        open("Partial form")
        tap("Remove apples")
        assertTrue(runUntil { backend.lastRequest("v3/forms/fruit/apples")?.method == "DELETE" })
        assertTrue(runUntil { viewWithText(top(main), "Remove apples") == null })

        tap("Remove pears")
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "Pears stay" })
        assertTrue(see("Remove pears"))
        assertTrue(runUntil { viewWithText(top(main), "Remove apples") == null })

        // The server took the apples out of the page: loaded again, it comes without them
        val loads = backend.requests.count { it.path == "v3/forms/partial" }
        main.onBackPressed()
        tap("Partial form")
        assertTrue(runUntil { backend.requests.count { it.path == "v3/forms/partial" } > loads })
        assertTrue(see("Remove pears"))
        assertNull(viewWithText(top(main), "Remove apples"))
    }

    @Test
    fun loadReplacesGroupsByIdentifierAndLoadMoreAppendsThem() {
        open("Partial form")
        tap("More")
        assertTrue(see("Third item"))
        assertTrue(shown().contains("Old list"))

        tap("Reload list")
        assertTrue(see("Fresh list for Fiona Form"))
        assertTrue(runUntil { viewWithText(top(main), "Old list") == null })
        assertTrue(shown().contains("Third item"))
    }

    // ---------------------------------------------------------------- 4. input widgets

    private fun <T : View> all(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun fieldHinted(hint: String): EditText =
        all(top(main), TextInputLayout::class.java).first { it.hint?.toString() == hint }.editText!!

    @Test
    fun theInputWidgetsOfAPageGiveTheirValuesToTheSubmit() {
        open("Input form")
        assertTrue(see("Submit inputs"))
        fieldHinted("First name").setText("Ann")
        fieldHinted("Password").setText("pw1")
        fieldHinted("Note").setText("Hi there")
        fieldHinted("EI name").setText("Eve")
        all(top(main), android.widget.Switch::class.java).first().isChecked = true // newsletter (the row comes first)
        // The slider and the stars show the values that they were given
        all(top(main), SeekBar::class.java).first().run { assertEquals(50, max); assertEquals(30, progress); progress = 40 }
        all(top(main), RatingBar::class.java).first().run { assertEquals(3f, rating); rating = 4f }
        all(top(main), SwitchCompat::class.java).forEach { it.isChecked = true } // ei and classi checkboxes
        tap("I agree")
        tap("Medium")
        (latestAlert()).listView.performItemClick(null, 2, 2L)
        tap("Classi name")
        val popup = latestAlert()
        editTextIn(popup.window!!.decorView)!!.setText("Cleo")
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        all(top(main), EmojiconEditText::class.java).first().setText("Hello all")
        tap("Invite Bob")
        tap("Birthday")
        latestAlert().run { findViewById<WheelPicker>(R.id.main_wheel_date_day).selectedItemPosition = 30; getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // A time just after midnight keeps its hour when it is confirmed unchanged
        tap("Wake up")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap("Fruit")
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "Pear")!!.performClick()
        assertTrue(see("Pear"))
        tap("Submit inputs")

        assertTrue(see("Got Ann"))
        val posted = backend.lastPost("v3/forms/inputs/save")!!
        assertEquals(mapOf("first" to "Ann", "secret" to "pw1", "note" to "Hi there", "newsletter" to "true", "size" to "L",
            "volume" to "40", "rating" to "4.0", "agree" to "true", "phone" to "+31612345678", "form_id" to "f-7", "choice" to "blue",
            "ei_name" to "Eve", "ei_check" to "true", "classi_name" to "Cleo", "classi_check" to "true",
            "birthday" to "2026-12-31", "wake" to "00:30", "colour" to "teal", "lesson" to "09:00", "photo" to "photo-42", "invite_bob" to "true", "message" to "Hello all"),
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

    @Test
    fun aValueNotMatchingItsRegexKeepsTheButtonFromSubmitting() {
        open("Check form")
        val postcode = all(top(main), TextInputLayout::class.java).first { it.hint?.toString() == "Postcode" }
        postcode.editText!!.setText("12AB")
        tap("Check postcode")
        assertTrue(postcode.error != null)
        assertNull(backend.lastPost("v3/forms/postcode"))

        postcode.editText!!.setText("1234AB")
        tap("Check postcode")
        assertTrue(see("Postcode 1234AB accepted"))
        assertNull(postcode.error)
    }
}
