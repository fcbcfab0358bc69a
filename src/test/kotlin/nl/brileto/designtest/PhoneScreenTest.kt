package nl.brileto.designtest

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInBackend

/** The app on a phone of 360 by 740 dp, walked by touch from the start: sign-in, a page of the list, back, a tab and a dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreenTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = startBackendOnAFreePort() }
    @After fun down() { backend.stop() }

    /** Each shown field, text and control under [root] has a size and lies on the screen, or in the part of its list that scrolls. */
    private fun assertFits(root: View, view: View = root, scroller: View? = null) {
        if (view.visibility != View.VISIBLE) return
        if ((view is TextView && view.text.isNotBlank()) || view is EditText || view.isClickable) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val name = (view as? TextView)?.text ?: view.javaClass.simpleName
            assertTrue("'$name' is ${view.width}x${view.height} px", view.width > 0 && view.height > 0)
            val across = scroller is HorizontalScrollView || (scroller as? RecyclerView)?.layoutManager?.canScrollHorizontally() == true
            assertTrue("'$name' at ${at[0]},${at[1]} (${view.width}x${view.height}) is off the ${root.width}x${root.height} screen",
                (across || at[0] >= 0 && at[0] + view.width <= root.width) && (scroller != null || at[1] >= 0 && at[1] + view.height <= root.height))
        }
        val inner = if (view is RecyclerView || view is ScrollView || view is NestedScrollView || view is HorizontalScrollView) view else scroller
        if (view is ViewGroup) (0 until view.childCount).forEach { assertFits(root, view.getChildAt(it), inner) }
    }

    @Test
    fun theWalkFromTheStartReachesEachControlByTouch() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFits(login.window.decorView)
        login.findViewById<EditText>(R.id.username).setText("alice")
        login.findViewById<EditText>(R.id.password).setText("secret")
        touch(login.findViewById(R.id.loginButtonText))
        var next: Intent? = null
        assertTrue("the login button takes the touch", idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(shows(main, "Search cities"))
        assertFits(main.window.decorView)

        touch(viewWithText(top(main), "Second page")!!)
        assertTrue(shows(main, "This is the second page"))
        assertFits(main.window.decorView)
        touch(top(main).findViewById(R.id.header_back_img))
        assertTrue("the back button takes the touch", idleUntil { !main.bigFragmentManager.hasItemsOnStack() })

        // The tab bar's second half opens the second tab
        val bar = main.tabManager
        touch(bar, bar.width * 3 / 4f)
        assertTrue(shows(main, "Your name"))
        assertFits(main.window.decorView)
        touch(viewWithText(top(main), "Your name")!!)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFits(dialog.window!!.decorView)
        editTextIn(dialog.window!!.decorView)!!.setText("Ann")
        touch(dialog.findViewById(android.R.id.button1))
        assertTrue("the dialog's OK takes the touch", shows(main, "Ann") && !dialog.isShowing)
    }
}
